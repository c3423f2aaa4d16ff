/*
 * Gathers the raw markup of a LOFT element and stores it on a LOFT_ORDERING_PARAMETERS content
 * node, then checks that markup as constraints. On open, the shared pass-through accumulator is
 * cleared and the node is made. On close, the closing tag is appended, the whole text is set on
 * that node, and the node is attached to its parent node. The same bytes are then read twice:
 * first by the context's constraint validator, then by a ConstraintParser. Messages from both
 * reads go to the compiler logger.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.LOFTPassThroughAccumulator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.geck.Context;
import com.dorlera.exam.geck.ContextFactory;
import com.dorlera.exam.geck.MaximumFormOverlap;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.item.ContentAreaConstraintsImpl;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.item.ItemSource;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.ParseMessage;
import com.dorlera.exam.geck.message.ParserMessageHandler;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.parse.ConstraintParser;
import com.dorlera.exam.geck.select.Selector;
import com.dorlera.exam.geck.validation.ConstraintValidator;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * The accumulator is shared, so open must be called before close on the same element, or close
 * will read markup left over from elsewhere.
 */
class LOFTHandler extends BaseQTIHandler
{
	/**
	 * The thing accumulating/storing the raw markup we care about for LOFT processing.
	 */
	private final LOFTPassThroughAccumulator loftPassThroughAccumulator;

	/**
	 * Create the handler
	 * @param loftPassThroughAccumulator the thing accumulating/storing the raw markup we care about for LOFT processing, never null
	 */
	LOFTHandler(final LOFTPassThroughAccumulator loftPassThroughAccumulator)
	{
		// Registers the handler for the LOFT element name and ties it to the LOFT
		// ordering-parameters node type.
		super(NodeType.LOFT_ORDERING_PARAMETERS, VUEElement.LOFT.toString());
		this.loftPassThroughAccumulator = loftPassThroughAccumulator;
	}

	@Override
	protected void updateDocumentation(final QTIDocumentation documentation)
	{
		// Nothing to do, this is really a pass through thing
	}

	public void open(final Element element, final QTIParserContext context, final Logger logger)
	{
		// Discards markup held from any earlier LOFT element, so the text read in close starts
		// with this element's opening tag.
		loftPassThroughAccumulator.reset();
		// The raw markup is gathered by the pass through accumulator; this node
		// receives it once the element is closed.
		context.makeContentNode(NodeType.LOFT_ORDERING_PARAMETERS);
		// Writes the opening tag by hand; the element's attributes are not copied, and the tag is
		// closed straight after the namespace declaration.
		loftPassThroughAccumulator.append("<" + element.getQualifiedName());
		// Declaring the pearsonvue prefix on the root lets the fragment, parsed later on its own,
		// resolve prefixed child names.
		loftPassThroughAccumulator.append(" xmlns:pearsonvue=\"http://www.dorlera.com/schemas\">");
	}

	public void close(final Element element, final QTIParserContext context, final Logger logger)
	{
		//
		// Append the final part of the closing node
		loftPassThroughAccumulator.append("</" + element.getQualifiedName() + ">");
		// Holds the whole fragment, from the opening tag through everything accumulated to this
		// closing tag.
		final String text = loftPassThroughAccumulator.getText();
		//
		// So we have a LOFT ContentNode
		final ContentNode loftNode = context.getCurrentContentNode();
		//
		// Associate the LOFT data with the node
		loftNode.setAttribute(AttributeKey.LOFT_SETTINGS, text);
		//
		// Attach this to the parent node
		final ContentNode parent = context.getPreviousContentNode();
		// The node made in open is now the current node, and the node before it is the parent. The
		// parent refers to the LOFT node itself, not to a copy of the text.
		parent.setAttribute(AttributeKey.ORDER_PARAMETERS, loftNode);
		//
		final Context geckContext = ContextFactory.makeCompilerContext();
		ByteArrayInputStream constraints = null;
		try
		{
			// The same stream object is kept so the second parse below can reread it.
			constraints = new ByteArrayInputStream(text.getBytes("UTF-8"));
			geckContext.setConstraints(constraints);
		}
		catch (final UnsupportedEncodingException e)
		{
			logger.error("Problem in parsing LOFT XML: " + e.getLocalizedMessage());
		}
		final ConstraintValidator validator = geckContext.getContextQuery().getValidator();
		//
		// Do the actual validation
		validator.performValidations();
		//
		// And log out everything that was found
		final List<ParseMessage> parsingMessages = validator.getParsingMessages();
		// The validator's messages are logged before the second parse, so they appear first.
		logParseMessages(logger, parsingMessages);
		//
		// I need some of these in order to construct a ConstraintParser
    	int selectionNumber = 1;
    	final MessageQueue messageQueue = new MessageQueue();
    	// A ConstraintParser cannot be built without a Selector. This one selects nothing and
    	// ignores whatever it is given, so parsing only reports messages.
    	final Selector selector = new DoNothingSelector();
    	final ContentAreaConstraints contentAreaConstraints = new ContentAreaConstraintsImpl(1);
    	final ParserMessageHandler parserMessageHandler = new ParserMessageHandler();
    	final ConstraintParser constraintParser = new ConstraintParser(
    			selectionNumber, messageQueue, selector, contentAreaConstraints, parserMessageHandler, true);
    	assert constraints != null;
    	// Rewinds the stream to its start, since a ByteArrayInputStream's default mark is 0. The
    	// second parse then sees the full markup, however much the validator consumed.
    	constraints.reset();
    	//
    	// And to perform the stream parsing we'll need a stream
    	constraintParser.parse(constraints);
		final List<ParseMessage> messages = parserMessageHandler.getMessages();
    	// Only messages collected by this handler's ParserMessageHandler are logged here; the
    	// MessageQueue passed to the parser is not read.
    	logParseMessages(logger, messages);
	}

	/**
	 * Turns each message's priority into a log call. The checks run from ERROR down, so each
	 * message is logged once, at the highest threshold its level reaches. A message below all
	 * three thresholds is dropped.
	 */
	private void logParseMessages(Logger logger, final List<ParseMessage> parsingMessages)
	{
		for (final ParseMessage parseMessage : parsingMessages)
		{
			final Priority priority = parseMessage.getPriority();
			final Integer priorityInt = priority.asInt();
			final String parseMessageText = parseMessage.getText();
			if (priorityInt >= Priority.ERROR.asInt())
			{
				logger.error("Error in parsing LOFT XML: " + parseMessageText);
			}
			else if (priorityInt >= Priority.WARNING.asInt())
			{
				logger.warning("Warning while parsing LOFT XML: " + parseMessageText);
			}
			else if (priorityInt >= Priority.INFO.asInt())
			{
				logger.note("Info from parsing LOFT XML: " + parseMessageText);
			}
		}
	}

	/**
	 * Does nothing: setters are no-ops, both queries answer false, and select returns an empty
	 * list, so no items or constraints are kept.
	 */
	private class DoNothingSelector implements Selector
	{

		public void setItemComparator(final Comparator<Item> itemComparator) {}
		public void addItemSource(final ItemSource itemSource) {}
		public void setContentAreaConstraints(final ContentAreaConstraints contentAreaConstraints) {}
		public void setRandom(final Random random) {}
		public void addStatisticalConstraint(final StatisticalConstraint statisticalConstraint) {}
		public List<Item> select(long timeoutSeconds, final MaximumFormOverlap maximumFormOverlap, 
				final int maxNumberOfEnemyItemsPermitted, final boolean writeDebugFiles)
				throws TimeoutException, InterruptedException, ExecutionException 
		{
				// A new empty list on every call, never null.
				return new ArrayList<Item>();
		}

		public boolean containsItemSource(final ItemSource itemSource) { return false; }
		public boolean randomIsSet() { return false; }
		
	}
}
