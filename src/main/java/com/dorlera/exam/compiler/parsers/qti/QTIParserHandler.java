package com.dorlera.exam.compiler.parsers.qti;

import com.dorlera.exam.compiler.AttributeForwardReference;
import com.dorlera.exam.compiler.Backend;
import com.dorlera.exam.compiler.ChildForwardReference;
import com.dorlera.exam.compiler.CompileException;
import com.dorlera.exam.compiler.ForwardReference;
import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.QTICompiler;
import com.dorlera.exam.compiler.ReferenceNotFoundException;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.OpenCloseListener;
import com.dorlera.exam.compiler.parsers.qti.strategy.QTIParserSearchStrategy;
import com.dorlera.exam.compiler.parsers.qti.util.AnchorConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.AttributeValueConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.AvailabilityOptionContructor;
import com.dorlera.exam.compiler.parsers.qti.util.BooleanConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.BooleanOperationConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.CaseSensitiveConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.CharacterConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.ColorConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.ComparisonTestAttributeValueConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.DurationConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.ElapsedTimeAdjustmentConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.FlowOrientationConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.FontStyleConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.ImageDataConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.InsetsConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.LowerCaseAttributeValue;
import com.dorlera.exam.compiler.parsers.qti.util.ModeOptionConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.OnNavigateOptionConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.PageReferenceOrientationConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.PrimitiveConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.ResponseCardinalityConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.ReviewTypeConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.SecondsToMillisConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.StringArrayConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.TriggersConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.VariableTypeConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.WeightConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.WeightDistributionConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.WhitespaceConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.YesNoConstructor;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibilityCheck;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.AvailabilityOption;
import vue.exam.core.content.BooleanOperation;
import vue.exam.core.content.ContentKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ElapsedTimeAdjustmentType;
import vue.exam.core.content.ModeOption;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.OnNavigateOption;
import vue.exam.core.content.PageReferenceOrientation;
import vue.exam.core.content.ReviewType;
import vue.exam.driver.ui.util.Anchor;

/**
 * This class is the parser context handler.  That is, it resolves
 * details about the parsing context and provides those resolved results
 * as requested by consumers.
 * <p />
 * As the parsing context changes, this class notifies interested listeners.
 */
final class QTIParserHandler extends DefaultHandler implements LexicalHandler, QTIParserContext
{
	/**
	 * A key with its own entry here is converted by that constructor. Other keys fall back to
	 * VALUE_TYPE_TO_CONSTRUCTOR by value type, and then to the value type's String constructor.
	 */
	private static final Map<AttributeKey, AttributeValueConstructor> ATTRIBUTE_KEY_TO_CONSTRUCTOR = new HashMap<>(50);
	private static final Map<Class<?>, AttributeValueConstructor> VALUE_TYPE_TO_CONSTRUCTOR = new HashMap<>(50);

	//-----------------------------------------------------
	// Static construction
	//-----------------------------------------------------
	static
	{
		//Primitive types.
		VALUE_TYPE_TO_CONSTRUCTOR.put(boolean.class, new BooleanConstructor());
		VALUE_TYPE_TO_CONSTRUCTOR.put(byte.class, new PrimitiveConstructor(byte.class));
		VALUE_TYPE_TO_CONSTRUCTOR.put(double.class, new PrimitiveConstructor(double.class));
		VALUE_TYPE_TO_CONSTRUCTOR.put(float.class, new PrimitiveConstructor(float.class));
		VALUE_TYPE_TO_CONSTRUCTOR.put(int.class, new PrimitiveConstructor(int.class));
		VALUE_TYPE_TO_CONSTRUCTOR.put(long.class, new PrimitiveConstructor(long.class));
		VALUE_TYPE_TO_CONSTRUCTOR.put(short.class, new PrimitiveConstructor(short.class));
		VALUE_TYPE_TO_CONSTRUCTOR.put(char.class, new CharacterConstructor());

		//Compound VUE types.
		VALUE_TYPE_TO_CONSTRUCTOR.put(Anchor.class, new AnchorConstructor());
		VALUE_TYPE_TO_CONSTRUCTOR.put(AvailabilityOption.class, new AvailabilityOptionContructor());
		VALUE_TYPE_TO_CONSTRUCTOR.put(BooleanOperation.class, new BooleanOperationConstructor());
		VALUE_TYPE_TO_CONSTRUCTOR.put(Color.class, new ColorConstructor());
		VALUE_TYPE_TO_CONSTRUCTOR.put(ElapsedTimeAdjustmentType.class, new ElapsedTimeAdjustmentConstructor());
		VALUE_TYPE_TO_CONSTRUCTOR.put(Insets.class, new InsetsConstructor());
		VALUE_TYPE_TO_CONSTRUCTOR.put(ModeOption.class, new ModeOptionConstructor());
		VALUE_TYPE_TO_CONSTRUCTOR.put(OnNavigateOption.class, new OnNavigateOptionConstructor());
		VALUE_TYPE_TO_CONSTRUCTOR.put(PageReferenceOrientation.class, new PageReferenceOrientationConstructor());
		VALUE_TYPE_TO_CONSTRUCTOR.put(ReviewType.class, new ReviewTypeConstructor());

		//Parse Handler specific.
		AttributeValueConstructor durationConstructor = new DurationConstructor();

		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.BACKGROUND_COLOR, new ColorConstructor());
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.CASE_SENSITIVE, new CaseSensitiveConstructor());
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.CLASSES, new StringArrayConstructor(" "));
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.COMPARISON_TEST, new ComparisonTestAttributeValueConstructor());
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.DELAY, new SecondsToMillisConstructor());
		// One DurationConstructor instance is shared by all four duration keys.
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.DURATION, durationConstructor);
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.DURATION_TRIGGER, durationConstructor);
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.FIRST_LINE_INDENT, new PrimitiveConstructor(int.class));
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.FLOW_ORIENTATION, new FlowOrientationConstructor());
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.FONT_SIZE, new PrimitiveConstructor(int.class));
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.FONT_STYLE, new FontStyleConstructor());
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.FONT_FACE, new LowerCaseAttributeValue());
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.ICON, new ImageDataConstructor(new Dimension(20, 20)));
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.IS_MULTIPLE_RESPONSE, new ResponseCardinalityConstructor());
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.MAX_ADJUSTED_DURATION, durationConstructor);
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.MIN_ADJUSTED_DURATION, durationConstructor);
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.ROLLOVER_ICON, new ImageDataConstructor(new Dimension(20, 20)));
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.SHUFFLE, new YesNoConstructor());
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.TRIGGERS, new TriggersConstructor());
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.VARIABLE_TYPE, new VariableTypeConstructor());
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.VARIANCE, new SecondsToMillisConstructor());
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.WEIGHT, new WeightConstructor());
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.WEIGHT_DISTRIBUTION, new WeightDistributionConstructor());
		ATTRIBUTE_KEY_TO_CONSTRUCTOR.put(AttributeKey.WHITESPACE, new WhitespaceConstructor());
	}

	private final Backend backend;

	/**
	 * The content nodes made within each currently open element.
	 */
	private final Map<Element, List<ContentNode>> elementContentNodes = new HashMap<>(500);

	/**
	 * Stack used to track the element handling for detailed
	 * parse location identification.
	 */
	private final Stack<Element> elementStack = new Stack<>();

	/**
	 * Map that holds each element and the scoped factory that was registered
	 * with the handler factory while it is open.
	 */
	private final Map<Element, QTIElementHandlerFactory> elementToFactory = new HashMap<>(1000);

	/**
	 * Map that holds each open element and the handler that was selected for it.
	 */
	private final Map<Element, QTIElementHandler> elementToHandler = new HashMap<>(1000);

	private final QTIElementHandlerFactory handlerFactory;

	private Locator locator;

	/**
	 * Used to log parse issues as they are identified by clients.
	 */
	private final Logger logger;

	/**
	 * Stack used to track the content node handling for detailed
	 * parse location identification.
	 */
	private final Stack<ContentNode> nodeStack = new Stack<>();

	/**
	 * Listeners notified as elements are opened and closed.
	 */
	private final Collection<OpenCloseListener> openCloseListenerList = new CopyOnWriteArrayList<>();

	/**
	 * True between startCDATA and endCDATA, so that characters can mark each chunk.
	 */
	private boolean withinCDATA;

	private boolean accessibilityValidationEnabled = false;

	//-----------------------------------------------------
	// Construction
	//-----------------------------------------------------
	/**
	 * Construct an instance.
	 * @param backend
	 * 		The interface used to interact with the compiler's backend.  Cannot be {@code null}.
	 * @param handlerFactory
	 * 		A strategy factory used to supply element handlers.  Cannot be {@code null}.
	 * @param logger
	 * 		The logger that the client uses to log messages.  Cannot be {@code null}.
	 */
	QTIParserHandler(Backend backend, QTIElementHandlerFactory handlerFactory, Logger logger)
	{
		Validator.notNull("backend", backend);
		Validator.notNull("handlerFactory", handlerFactory);
		Validator.notNull("logger", logger);

		this.backend = backend;
		this.handlerFactory = handlerFactory;

		this.logger = logger;
		this.withinCDATA = false;
		// Stays null until the SAX reader calls setDocumentLocator.
		this.locator = null;
	}

	//-----------------------------------------------------
	// QTIParserContext Methods
	//-----------------------------------------------------
	@Override
	public void addChild(ContentNode child) {
		addChild(getCurrentContentNode(), child);
	}

	@Override
	public void addChild(ContentNode parent, ContentNode child)
	{
		Validator.notNull("parent", parent);
		Validator.notNull("child", child);

		// Write any 'new' content nodes out as appropriate.
		if ((child.getName() == null) && (!child.isPersistent()))
			backend.writeAnonymousContent(child);

		backend.acceptChild(parent, child);
	}

	@Override
	public void addOpenCloseListener(OpenCloseListener listener)
	{
		Validator.notNull("listener", listener);

		// The contains check keeps each listener registered once, so it is notified once per
		// event. Because the list is a CopyOnWriteArrayList, a listener may add or remove
		// listeners while being notified; the running loop keeps its snapshot.
		if (!openCloseListenerList.contains(listener))
			openCloseListenerList.add(listener);
	}

	@Override
	public void addReference(ForwardReference reference, ContentNode parent) {
		Validator.notNull("reference", reference);
		Validator.notNull("parent", parent);

		// The parent is only checked here and is not passed to the backend.
		backend.addForwardReference(reference);
	}

	@Override
	public void addReference(ContentNode parentNode, NodeType nodeType, String ident)
	{
		Validator.notNull("parentNode", parentNode);
		Validator.notNull("nodeType", nodeType);
		Validator.notEmpty("ident", ident);

		try {
			ContentNode referenceNode = backend.makeReference(nodeType, ident);
			// A null from makeReference and a ReferenceNotFoundException are handled the same way.
			// A forward reference is recorded with the backend, with the parent as its original
			// location.
			if (referenceNode == null) {
				//Create a reference using the parent as the original location.
				ForwardReference reference = new ChildForwardReference(backend, parentNode, ident, nodeType);
				addReference(reference, parentNode);
			}
			else
				backend.acceptChild(parentNode, referenceNode);
		}
		catch (ReferenceNotFoundException ignored) {
			//Create a reference using the parent as the original location.
			ForwardReference reference = new ChildForwardReference(backend, parentNode, ident, nodeType);

			addReference(reference, parentNode);
		}
	}

	@Override
	public void addReference(ContentNode parentNode, AttributeKey key, NodeType nodeType, String ident)
	{
		Validator.notNull("parentNode", parentNode);
		Validator.notNull("key", key);
		Validator.notNull("nodeType", nodeType);
		Validator.notEmpty("ident", ident);
		try
		{
			ContentNode reference = backend.makeReference(nodeType, ident);
			if (reference == null)
			{
				ForwardReference forwardReference = new AttributeForwardReference(backend, parentNode, ident, nodeType, key);
				backend.addForwardReference(forwardReference);
			}
			else if (key.getValueType().isArray())
				backend.addNodeToNodeArray(parentNode, key, reference);
			else
				backend.setNodeAttribute(parentNode, key, reference);
		}
		catch (ReferenceNotFoundException ignored)
		{
			ForwardReference forwardReference = new AttributeForwardReference(backend, parentNode, ident, nodeType, key);
			backend.addForwardReference(forwardReference);
		}
	}

	@Override
	public void addToAttributeArray(AttributeKey key, Object value) {
		addToAttributeArray(getCurrentContentNode(), key, value);
	}

	@Override
	public void addToAttributeArray(ContentNode src, AttributeKey key, Object value) {
		Validator.notNull("src", src);
		Validator.notNull("key", key);
		Validator.notNull("value", value);

		Class<?> type = key.getValueType();
		if (!type.isArray())
			throw new IllegalArgumentException("'" + key + "' key value type is not an array.");

		//Check to see if this is a node being added.
		if (value instanceof ContentNode)
			backend.addNodeToNodeArray(src, key, (ContentNode)value);
		else {
			//Not a content node, we need to handle it locally.

			//Get the current set of values.
			Object[] values = (Object[])src.getAttribute(key);
			if (values == null) {
				//This is the first value.
				values = (Object[])Array.newInstance(type.getComponentType(), 1);
				values[0] = value;
			}
			else {
				//Allocate a new array with space for this incoming value, copy and add.
				int length = Array.getLength(values);
				// Each append copies the whole array into one a slot longer. Example: a 2-element
				// array becomes 3 elements, with the new value at index 2.
				Object[] newValues = (Object[])Array.newInstance(type.getComponentType(), (length + 1));
				System.arraycopy(values, 0, newValues, 0, length);
				newValues[length] = value;

				values = newValues;
			}
			// The array is not a String, so overwriteAttribute stores it without any conversion.
			overwriteAttribute(src, key, values);
		}
	}

	//-----------------------------------------------------
	// DefaultHandler Methods
	//-----------------------------------------------------
	/**
	 * Appends the characters to the current element's character data.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
	{
		// Characters always go to the innermost open element. The SAX reader may split one text
		// run over several calls, and each call appends to what is already there.
		Element element = elementStack.peek();

		//Because we are already handed the characters, we need to capture them individually.
		for (int i = start; i < (start + length); i++)
			element.appendPCData(Character.toString(ch[i]));
		// The CDATA flag is copied on every chunk, so the element holds the state of its most
		// recent chunk.
		element.setInCDATA(withinCDATA);
	}

	//-----------------------------------------------------
	// LexicalHandler Methods
	//-----------------------------------------------------
	/**
	 * Not concerned with comments
	 */
	@Override
	public void comment(char[] ch, int start, int length)
	{
		// This is a no-op
	}

	@Override
	public String createUniqueNodeName() {
		return backend.createUniqueNodeName();
	}

	@Override
	public void endCDATA()
	{
		withinCDATA =  false;
		elementStack.peek().setInCDATA(false);
	}

	/**
	 * Not concerned with DTD
	 */
	@Override
	public void endDTD()
	{
		// This is a no-op
	}

	//-----------------------------------------------------
	// DefaultHandler
	//-----------------------------------------------------
	/**
	 * Closes the current element: runs any accessibility and web validity checks of its handler,
	 * lets the handler close the element, drops the element's content nodes from the stack
	 * and notifies the listeners.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void endElement(String uri, String localName, String qName)
	{
		try
		{
			// An element no handler took was never pushed, so its end leaves the open elements alone.
			if (elementStack.isEmpty() || !elementStack.peek().getQualifiedName().equals(qName))
				return;
			//Get current element and element handler.
			Element element = elementStack.peek();
			QTIElementHandler handler = elementToHandler.remove(element);
			QTIElementHandlerFactory elementFactory = elementToFactory.remove(element);

			if (backend.isAccessibilityValidationEnabled()) {
				// getDeclaredMethods finds only methods declared on the handler's own class,
				// private ones included, which is why setAccessible is needed. Checks inherited
				// from a superclass are not run.
				for (Method m : handler.getClass().getDeclaredMethods()) {
					AccessibilityCheck ac = m.getAnnotation(AccessibilityCheck.class);
					if (ac != null) {
						logger.note("Found Accessibility Check: " + ac.check());
						m.setAccessible(true);
						m.invoke(handler, new Object[]{element, logger});
					}
				}
			}

			//Web Validation
			if (backend.getValidationSchemas().contains(QTICompiler.PossibleSchema.ZFA)) {
				// getMethods finds only public methods, inherited ones included. Each check is
				// invoked with exactly the element and the logger, so its signature must take
				// those two.
				for (Method m : handler.getClass().getMethods()) {
					WebValidityCheck check = m.getAnnotation(WebValidityCheck.class);
					if (check != null) {
						m.setAccessible(true);
						m.invoke(handler, new Object[] { element, logger });
					}
				}
			}

			// The scoped factory is dropped before the handler closes, so lookups made during
			// close no longer see it. elementFactory is null when the handler supplied no scoped
			// factory.
			handlerFactory.deregisterScopedFactory(elementFactory);

			try { handler.close(element, this, logger); }
			catch (Exception ex) { logger.error(ex); }

			// The element leaves the stack only after its handler has closed it, so during close
			// it is still the current element and its content node is still the current content
			// node.
			elementStack.remove(element);

			//Clean up.
			List<ContentNode> elementNodes = elementContentNodes.remove(element);
			if (elementNodes != null)
			{
				// Every content node made within this element is popped along with it, so the node
				// stack keeps matching the open elements.
				for (ContentNode node : elementNodes)
					nodeStack.remove(node);
			}

			//Let observers know.
			for(OpenCloseListener listener : openCloseListenerList)
				listener.elementClosed(element, this, logger);
		}
		catch (Exception ex) { logger.error(ex); }
	}

	/**
	 * Not concerned with Entities
	 */
	@Override
	public void endEntity(String name)
	{
		// This is a no-op
	}

	/**
	 * On an error from the reader, the message is reported to the backend as a syntax error.
	 */
	@Override
	public void error(SAXParseException e)
	{
		String result = e.getMessage();
		// Line and column are appended only when no document locator has been set. Example: line
		// 12, column 5 gives "message  [ line: 12, column: 5 ]". A value of 0 or less is left out.
		if (locator == null)
		{
			int line = e.getLineNumber();
			int column = e.getColumnNumber();
			if ((line > 0) || (column > 0))
			{
				result += "  [";
				result += (line > 0) ? " line: " + line : "";
				result += (column > 0) ? ", column: " + column : "";
				result += " ]";
			}
		}
		backend.syntaxError(result);
	}

	@Override
	public File findFile(String path) {
		return backend.findFile(path);
	}

	@Override
	public ContentNode getAnonymousGraphicReference(String type, String data) {
		return getAnonymousGraphicReference(type, data, null);
	}

	@Override
	public ContentNode getAnonymousGraphicReference(String type, String data, @Nullable String altText) {
		return backend.getAnonymousGraphicReference(type, data, altText);
	}

	@Override
	public List<Object> getAttributeArray(AttributeKey attributeKey)
	{
		Validator.notNull("attributeKey", attributeKey);

		//assume the current content node.
		ContentNode src = getCurrentContentNode();

		Class<?> type = attributeKey.getValueType();
		if (!type.isArray())
			throw new IllegalArgumentException("'" + attributeKey + "' key value type is not an array.");

		Object attribute = src.getAttribute(attributeKey);
		if (attribute == null)
			return new ArrayList<>();

		// Arrays.asList gives a fixed-size view over the stored array: add and remove throw, and
		// set writes through to the attribute. The empty case above returns a fresh, growable list
		// instead.
		return Arrays.asList((Object[])attribute);
	}

	//-----------------------------------------------------
	// QTIParserContext Methods
	//-----------------------------------------------------
	private AttributeKey getAttributeKey(String attributeName)
	{
		AttributeKey attributeKey = null;
		// An unknown name is logged and null is returned, so callers skip the attribute instead of
		// failing.
		try { attributeKey = AttributeKey.selectorFromString(attributeName); }
		catch (NoSuchElementException ignored) { logger.error("No such attribute key: " + attributeName); }
		return attributeKey;
	}

	private static AttributeValueConstructor getConstructor(AttributeKey attributeKey)
	{
		// A key-specific constructor takes precedence over the one registered for the key's value
		// type.
		AttributeValueConstructor result = ATTRIBUTE_KEY_TO_CONSTRUCTOR.get(attributeKey);
		if (result == null)
		{
			Class<?> valueType = attributeKey.getValueType();
			result = VALUE_TYPE_TO_CONSTRUCTOR.get(valueType);
		}
		return result;
	}

	@Override
	public ContentKey getContentKey(String ident) {
		return backend.getContentKey(ident);
	}

	private Iterator<ContentNode> getContentNodeStackIterator(QTIParserContext.TraversalDirection direction)
	{
		Validator.notNull("direction", direction);
		return new StackIterator<>(nodeStack, direction);
	}

	int getCurrentColumn()
	{
		// -1 until the SAX reader has supplied a locator; getCurrentLine behaves the same way.
		int result = -1;
		if (locator != null)
			result = locator.getColumnNumber();
		return result;
	}

	@Override
	public ContentNode getCurrentContentNode() {
		return nodeStack.isEmpty() ? null : nodeStack.peek();
	}

	Element getCurrentElement() {
		return elementStack.isEmpty() ? null : elementStack.peek();
	}

	int getCurrentLine()
	{
		int result = -1;
		if (locator != null)
			result = locator.getLineNumber();
		return result;
	}

	@Override
	public File getGraphicFile(String name) {
		return backend.getGraphicFile(name);
	}

	@Override
	public Integer getGraphicHeight(ContentNode ref) {
		return backend.getGraphicHeight(ref);
	}

	@Override
	public Integer getGraphicHeight(File file) {
		return backend.getGraphicHeight(file);
	}

	@Override
	public ContentNode getGraphicReference(String name, String type) {
		return getGraphicReference(name, type, true);
	}

	@Override
	public ContentNode getGraphicReference(String name, String type, boolean embedded) {
		return getGraphicReference(name, type, embedded, null);
	}

	@Override
	public ContentNode getGraphicReference(String name, String type, boolean embedded, @Nullable String altText) {
		return backend.getGraphicReference(name, type, embedded, altText);
	}

	@Override
	public Integer getGraphicWidth(ContentNode ref) {
		return backend.getGraphicWidth(ref);
	}

	@Override
	public Integer getGraphicWidth(File file) {
		return backend.getGraphicWidth(file);
	}

	@Override
	public ContentNode getPreviousContentNode()
	{
		ContentNode result = null;
		// The entry just below the top, i.e. the content node enclosing the current one. Null when
		// fewer than two are open.
		if (nodeStack.size() >= 2)
			result = nodeStack.elementAt(nodeStack.size() - 2);
		return result;
	}

	@Override
	public ContentNode getPreviousContentNode(NodeType nodeType)
	{
		Validator.notNull("nodeType", nodeType);

		ContentNode target = null;

		// Searches from the top of the stack downward, the current node included, so the nearest
		// match wins. Null if none matches.
		ListIterator<ContentNode> it = nodeStack.listIterator(nodeStack.size());
		while (it.hasPrevious())
		{
			ContentNode node = it.previous();
			if (nodeType.equals(node.getType()))
			{
				target = node;
				break;
			}
		}
		return target;
	}

	@Override
	public Element getPreviousElement()
	{
		Element result = null;
		// With the current element on top, this is its parent. Null for the root element or an
		// empty stack.
		if (elementStack.size() >= 2)
			result = elementStack.elementAt(elementStack.size() - 2);
		return result;
	}

	@Override
	public ContentNode makeContentNode(NodeType nodeType) {
		return makeContentNode(nodeType, null);
	}

	@Override
	public ContentNode makeContentNode(NodeType nodeType, @org.jetbrains.annotations.Nullable String ident) {
		return makeContentNode(nodeType, ident, null, null);
	}
	
	@Override
	public ContentNode makeContentNode(NodeType nodeType, String ident, @org.jetbrains.annotations.Nullable String revisionGUID, @org.jetbrains.annotations.Nullable String masterGUID)
	{
		Validator.notNull("nodeType", nodeType);

		// Content nodes are tied to the innermost open element. Each element may make at most one,
		// and endElement pops it from the node stack.
		Element element = elementStack.peek();

		//No support for multiple calls.
		if (elementContentNodes.containsKey(element))
			throw new IllegalStateException("Multiple calls to makeContentNode within a single element are not allowed.");

		//Get the node from the backend.
		ContentNode node = backend.makeContentNode(nodeType, ident, revisionGUID, masterGUID);

		//Add the node to the stack.
		nodeStack.push(node);

		//Track them.
		List<ContentNode> contentNodes = elementContentNodes.get(element);
		if (contentNodes == null)
			contentNodes = new ArrayList<>(1);
		contentNodes.add(node);
		elementContentNodes.put(element, contentNodes);

		return node;
	}

	private static Object makeTypedAttributeValue(AttributeKey attributeKey, String value, Logger logger)
	throws Exception {
		Validator.notNull("attributeKey", attributeKey);
		Validator.notNull("logger", logger);

		validateAttributeValue(attributeKey.toString(), value);

		Class<?> valueType = attributeKey.getValueType();
		AttributeValueConstructor valueConstructor = getConstructor(attributeKey);

		//No registered constructor, fall back to the value type's String constructor.
		Object result;
		// Without a registered constructor, the value type must have a public constructor taking a
		// single String. Otherwise the reflective lookup throws, and the calling setter logs it as
		// a CompileException.
		if (valueConstructor == null)
		{
			Constructor<?> constructor = valueType.getConstructor(new Class<?>[]{String.class});
			result = constructor.newInstance(value);
		}
		else
			result = valueConstructor.makeTypedAttributeValue(attributeKey.toString(), value, logger);
		return result;
	}

	@Override
	public void overwriteAttribute(AttributeKey key, Object value) {
		overwriteAttribute(getCurrentContentNode(), key, value);
	}

	@Override
	public void overwriteAttribute(ContentNode node, String attributeName, String value)
	{
		Validator.notNull("node", node);
		Validator.notEmpty("attributeName", attributeName);

		validateAttributeValue(attributeName, value);

		try
		{
			// An unknown name has already been logged by getAttributeKey and is skipped. A null
			// typed value is not written.
			AttributeKey attributeKey = getAttributeKey(attributeName);
			if (attributeKey != null)
			{
				Object attributeValue = makeTypedAttributeValue(attributeKey, value, logger);
				if (attributeValue != null)
					backend.overwriteNodeAttribute(node, attributeKey, attributeValue);
			}
		}
		catch (Exception ex) { logger.error(new CompileException("Exception encountered while overwriting " + attributeName + " attribute.", ex)); }
	}

	@Override
	public void overwriteAttribute(ContentNode node, AttributeKey key, Object value)
	{
		Validator.notNull("node", node);
		Validator.notNull("key", key);
		Validator.notNull("value", value);

		try
		{
			Object attributeValue = value;
			// Only non-empty strings are converted. A null conversion result keeps the raw string,
			// and non-string values reach the backend unchanged.
			if ((value instanceof String) && (!StringUtil.isEmpty((String)value)))
			{
				Object typedValue = makeTypedAttributeValue(key, (String)value, logger);
				if (typedValue != null)
					attributeValue = typedValue;
			}
			backend.overwriteNodeAttribute(node, key, attributeValue);
		}
		catch (Exception ex) { logger.error(new CompileException("Exception encountered while overwriting " + key.toString() + " attribute.", ex)); }
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T performSearch(QTIParserSearchStrategy searchStrategy) {
		return performSearch(searchStrategy, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T performSearch(QTIParserSearchStrategy searchStrategy, boolean ignoreCurrentNode)
	{
		//Determine how the stack should be traversed.
		QTIParserContext.TraversalDirection direction = searchStrategy.getTraversalDirection();
		// The strategy decides in which direction the node stack is walked.
		Iterator<ContentNode> iterator = getContentNodeStackIterator(direction);

		//Iterate until the strategy is satisfied.
		while (iterator.hasNext())
		{
			ContentNode node = iterator.next();

			// Any node equal to the current one is skipped, not only the top of the stack.
			if ((ignoreCurrentNode) && (node.equals(getCurrentContentNode())))
				continue;

			// The walk stops at the first node the strategy accepts. getResult is returned even
			// when no node was accepted.
			if (searchStrategy.execute(node))
				break;
		}
		return searchStrategy.getResult();
	}

	@Override
	public void registerIdentity(String identity) {
		backend.registerIdentity(identity);
	}

	@Override
	public void removeOpenCloseListener(OpenCloseListener listener)
	{
		Validator.notNull("listener", listener);
		openCloseListenerList.remove(listener);
	}

	private void serviceObserversOnOpen(QTIElementHandler handler, Element element, Logger logger)
	{
		Validator.notNull("handler", handler);
		Validator.notNull("element", element);
		Validator.notNull("logger", logger);

		//Let the parent element's handler know that a child was opened.
		QTIElementHandler parentHandler = elementToHandler.get(getPreviousElement());
		// The element is already pushed, so getPreviousElement is its parent. At the root it is
		// null, the map yields no handler, and nobody is notified. Only a parent handler that
		// implements ChildHandlerObserver is told.
		if ((parentHandler != null) && (ChildHandlerObserver.class.isAssignableFrom(parentHandler.getClass())))
			((ChildHandlerObserver)parentHandler).notifyChildOpened(handler, this, logger);
	}

	@Override
	public void setAttribute(String attributeName, String value) {
		setAttribute(getCurrentContentNode(), attributeName, value);
	}

	@Override
	public void setAttribute(AttributeKey key, Object value) {
		setAttribute(getCurrentContentNode(), key, value);
	}

	@Override
	public void setAttribute(ContentNode node, String attributeName, String value)
	{
		Validator.notNull("node", node);
		Validator.notEmpty("attributeName", attributeName);

		//Trap unspecified attribute.
		//Not allowed to have attributes that have empty values.
		if (isInvalidAttributeValue(attributeName, value))
			logger.error("The '" + attributeName + "' attribute is empty, unable to set attribute value.");
		else
		{
			try
			{
				// An unknown name has already been logged by getAttributeKey and is skipped here.
				// A null typed value is not set either.
				AttributeKey attributeKey = getAttributeKey(attributeName);
				if (attributeKey != null)
				{
					Object attributeValue = makeTypedAttributeValue(attributeKey, value, logger);
					if (attributeValue != null)
						backend.setNodeAttribute(node, attributeKey, attributeValue);
				}
			}
			catch (Exception ex) { logger.error(new CompileException("Exception encountered while setting " + attributeName + " attribute.", ex)); }
		}
	}

	@Override
	public void setAttribute(ContentNode node, AttributeKey key, Object value)
	{
		Validator.notNull("node", node);
		Validator.notNull("key", key);
		Validator.notNull("value", value);

		try
		{
			Object attributeValue = value;
			// As in overwriteAttribute, only non-empty strings are converted, and a null result
			// keeps the raw string.
			if ((value instanceof String) && (!StringUtil.isEmpty((String)value)))
			{
				Object typedValue = makeTypedAttributeValue(key, (String)value, logger);
				if (typedValue != null)
					attributeValue = typedValue;
			}
			backend.setNodeAttribute(node, key, attributeValue);
		}
		catch (Exception ex) { logger.error(new CompileException("Exception encountered while setting " + key.toString() + " attribute.", ex)); }
	}

	@Override
	public void setAttributes(Map<String, String> attributes)
	{
		Validator.notNull("attributes", attributes);
		
		if (!attributes.isEmpty())
			setAttributes(getCurrentContentNode(), attributes);
	}

	@Override
	public void setAttributes(ContentNode node, Map<String, String> attributes)
	{
		Validator.notNull("node", node);
		Validator.notNull("attributes", attributes);
		
		if (!attributes.isEmpty())
			for (Map.Entry<String, String> entry : attributes.entrySet())
			{
				String attributeName = entry.getKey();
				String attributeValue = entry.getValue();
				
				setAttribute(node, attributeName, attributeValue);
			}
	}

	//-----------------------------------------------------
	// Locator Methods
	//-----------------------------------------------------
	@Override
	public void setDocumentLocator(Locator locator)
	{
		Validator.notNull("locator", locator);
		this.locator = locator;
	}

	//-----------------------------------------------------
	// LexicalHandler Methods
	//-----------------------------------------------------
	/**
	 * Marks the current element as being within a CDATA section.
	 */
	@Override
	public void startCDATA()
	{
		withinCDATA = true;
		elementStack.peek().setInCDATA(true);
	}

	/**
	 * Not concerned with DTD
	 */
	@Override
	public void startDTD(String name, String publicId, String systemId)
	{
		// This is a no-op
	}

	//-----------------------------------------------------
	// DefaultHandler
	//-----------------------------------------------------
	/**
	 * Element recognition.  We process each element's attributes and pick the first handler that can handle
	 * the element; the handler then opens it.  The remaining work is done when we encounter {@code endElement}.
	 * <p />
	 * Failures are logged rather than thrown so that error line information can be reported.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		try
		{
			//TODO: Consider having this HashMap be a client supplied object (ie, from factory).
			Map<String, String> attributeMap = new HashMap<>(attributes.getLength());
			// Attributes with empty values (an empty alt excepted) are kept out of the map and
			// reported together. The element is still processed without them.
			Collection<String> badAttributes = new ArrayList<>(attributes.getLength());
			
			//Get attributes.
			int limit = attributes.getLength();
			for (int i = 0; i < limit; i++)
			{
				String name = attributes.getQName(i);
				String value = attributes.getValue(name);

				//A 0 length attribute is not allowed; it is collected so that it can be reported.
				if (isInvalidAttributeValue(name, value))
					badAttributes.add(name);
				else
					attributeMap.put(name, value);
			}
			//Bad attributes are not allowed.
			if (!badAttributes.isEmpty())
				logger.error("Attributes that are specified but have zero length values are not allowed.  Element: " + qName + "; Attributes: " + Arrays.toString(badAttributes.toArray()));

			//This is the element we need to process.
			Element element = new Element(uri, localName, qName, attributeMap, getCurrentColumn(), getCurrentLine());

			//Ask the factory for all possible handlers that might be able to handle this element.
			Collection<QTIElementHandler> handlers = handlerFactory.getElementHandlers(element.getQualifiedName());

			// With no candidate handlers the element is never pushed or tracked.
			if (handlers.isEmpty()) {
				logger.error(new IllegalStateException("Element Handler factory returned null for " + qName + " element."));
				return;
			}

			// Only the first handler whose canHandle accepts the element is used, so the order in
			// which the factory returns handlers decides which one wins.
			for (QTIElementHandler handler : handlers) {
				if (handler.canHandle(element))
				{
					handleElement(element, handler);
					break;
				}
			}

			//Allow clients to know if the element has been left by the wayside.  NOT a good thing.
			if (!elementToHandler.containsKey(element))
				logger.error("Element was not handled " + qName + " element.");
		}
		catch (Exception ex) { logger.error(ex); }
	}

	private void handleElement(Element element, QTIElementHandler handler) {
		//Make note of the element and its handler.
		elementStack.push(element);
		elementToHandler.put(element, handler);

		//Get the factory back and see if it has scoped strategies we need to push.
		QTIElementHandlerFactory elementFactory = handler.getScopedFactory();
		if (elementFactory != null)
		{
			elementToFactory.put(element, elementFactory);
			// The scoped factory is registered before the handler opens the element and stays
			// registered until endElement, so handlers for child elements are also looked up
			// through it.
			handlerFactory.registerScopedFactory(elementFactory);
		}

		//...and let the handler process the element.
		try
		{
			// The parent handler hears of the child first, then the listeners, and only then does
			// the handler open the element.
			serviceObserversOnOpen(handler, element, logger);

			//Let listeners know.
			for(OpenCloseListener listener : openCloseListenerList)
				listener.elementOpening(element, this, logger);

			// A failure in open is logged. The element is already on the stack, so its endElement
			// still goes through the normal close.
			handler.open(element, this, logger);
		}
		catch (Exception ex) { logger.error(ex); }
	}

	@Override
	public void startEntity(String name)
	{
		// This is a no-op
	}

	@Override
	public void writeCurrentContentNode()
	{
		ContentNode currentNode = getCurrentContentNode();
		// An unnamed node is written as anonymous content. A named one goes through writeContent,
		// whose second argument is true only when no content node encloses the current one.
		if (currentNode.getName() == null)
			backend.writeAnonymousContent(currentNode);
		else
			backend.writeContent(currentNode, getPreviousContentNode() == null, true);
	}

	//-----------------------------------------------------
	// Utility Methods
	//-----------------------------------------------------
	@SuppressWarnings("SimplifiableIfStatement")
	private static boolean isInvalidAttributeValue(String name, String value)
	{
		if ("alt".equals(name))
			//An empty alt attribute is allowed; only a missing one is invalid.
			return value == null;
		else
			return StringUtils.isEmpty(value);
	}

	private static void validateAttributeValue(String name, String value)
	{
		if ("alt".equals(name))
			//An empty alt attribute is allowed; only a missing one is invalid.
			Validator.notNull("value", value);
		else
			Validator.notEmpty("value", value);
	}
}
