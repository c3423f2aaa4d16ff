/*
 * Stand-in for the exam driver's content model, which cannot be had: the types of content nodes,
 * each with a label and the NodeValidator that judges nodes of the type.
 */
package vue.exam.core.content;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NodeType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final Map<String, NodeType> TYPES = new LinkedHashMap<String, NodeType>();

    /** Checks that each attribute value is of its key's value type. */
    private static final NodeValidator ATTRIBUTE_TYPE_VALIDATOR = new AttributeTypeValidator();

    public static final NodeType ASSESSMENT = builtIn("assessment", "Assessment", true);
    public static final NodeType CUSTOM_RESOURCE_CONTAINER = builtIn("custom_resource_container", "Custom Resource Container", false);
    public static final NodeType EVALUATION = builtIn("evaluation", "Evaluation", false);
    public static final NodeType EXAM_COMPONENT = builtIn("exam_component", "Exam Component", false);
    public static final NodeType GRAPHIC = builtIn("graphic", "Graphic", false);
    public static final NodeType ITEM = builtIn("item", "Item", true);
    public static final NodeType LOFT_ORDERING_PARAMETERS = builtIn("loft_ordering_parameters", "LOFT Ordering Parameters", false);
    public static final NodeType OBJECT_BANK = builtIn("object_bank", "Object Bank", true);
    public static final NodeType OUTCOME_VARIABLE = builtIn("outcome_variable", "Outcome Variable", false);
    public static final NodeType PAGE = builtIn("page", "Page", false);
    public static final NodeType PLUGIN_RESPONSE_ITEM = builtIn("plugin_response_item", "Plugin Response Item", false);
    public static final NodeType PRINT = builtIn("print", "Print", true);
    public static final NodeType REFERENCE = builtIn("reference", "Reference", false);
    public static final NodeType RESPONSE = builtIn("response", "Response", false);
    public static final NodeType SECTION = builtIn("section", "Section", true);
    public static final NodeType SELECTION = builtIn("selection", "Selection", false);
    public static final NodeType SUPPORT_FILE = builtIn("support_file", "Support File", false);
    public static final NodeType WEB_MATERIAL = builtIn("web_material", "Web Material", false);

    private final String name;
    private final String label;
    private transient NodeValidator validator;

    private NodeType(final String name, final String label, final NodeValidator validator)
    {
        this.name = name;
        this.label = label;
        this.validator = validator;
    }

    /**
     * A type of the content model: the validator checks attribute types, and for a type that holds no
     * children, refuses children.
     */
    static NodeType builtIn(final String name, final String label, final boolean holdsChildren)
    {
        return addNodeType(name, label, holdsChildren ? ATTRIBUTE_TYPE_VALIDATOR
                : new CompositeNodeValidator(new NodeValidator[] { ATTRIBUTE_TYPE_VALIDATOR, new HasNoChildrenNodeValidator() }));
    }

    /**
     * Registers a new node type. A name already registered keeps its type, which takes the new
     * validator (so a type read from a repository before its registering class loaded stays one type).
     */
    public static synchronized NodeType addNodeType(final String name, final String label, final NodeValidator validator)
    {
        if (name == null || label == null || validator == null)
        {
            throw new IllegalArgumentException("Null: name, label or validator");
        }
        NodeType type = TYPES.get(name);
        if (type == null)
        {
            type = new NodeType(name, label, validator);
            TYPES.put(name, type);
        }
        else
        {
            type.validator = validator;
        }
        return type;
    }

    public String getLabel()
    {
        return label;
    }

    public NodeFault[] acceptNode(final ContentNode node)
    {
        return validator.acceptNode(node);
    }

    public NodeFault[] acceptChild(final ContentNode parent, final ContentNode child, final ContentDictionary dictionary)
    {
        return validator.acceptChild(parent, child, dictionary);
    }

    public NodeFault[] acceptContent(final ContentNode node, final ContentDictionary dictionary)
    {
        return validator.acceptContent(node, dictionary);
    }

    public NodeFault[] acceptAttribute(final ContentNode node, final AttributeKey key, final Object value)
    {
        return validator.acceptAttribute(node, key, value);
    }

    @Override
    public String toString()
    {
        return name;
    }

    /** A read type is the registered type of its name; an unknown one is registered with the type check. */
    private Object readResolve() throws ObjectStreamException
    {
        synchronized (NodeType.class)
        {
            final NodeType known = TYPES.get(name);
            if (known != null)
            {
                return known;
            }
            validator = ATTRIBUTE_TYPE_VALIDATOR;
            TYPES.put(name, this);
            return this;
        }
    }

    /** "item 'I1'", or "anonymous item" for a node without a name. */
    static String describe(final ContentNode node)
    {
        return node.getName() == null ? "anonymous " + node.getType() : node.getType() + " '" + node.getName() + "'";
    }

    /**
     * Reports as an error each attribute value that is not of its key's value type; a primitive value
     * type takes its wrapper, and an array type an array whose elements are of its component type.
     */
    private static final class AttributeTypeValidator implements NodeValidator
    {
        public NodeFault[] acceptNode(final ContentNode node)
        {
            final List<NodeFault> faults = new ArrayList<NodeFault>();
            for (final Map.Entry<Object, Object> entry : node.getAttributeMap().entrySet())
            {
                faults.addAll(Arrays.asList(acceptAttribute(node, (AttributeKey) entry.getKey(), entry.getValue())));
            }
            return faults.toArray(EMPTY_FAULT_LIST);
        }

        public NodeFault[] acceptChild(final ContentNode parent, final ContentNode child, final ContentDictionary dictionary)
        {
            return EMPTY_FAULT_LIST;
        }

        public NodeFault[] acceptContent(final ContentNode node, final ContentDictionary dictionary)
        {
            return acceptNode(node);
        }

        public NodeFault[] acceptAttribute(final ContentNode node, final AttributeKey key, final Object value)
        {
            if (value == null || isOfType(key.getValueType(), value))
            {
                return EMPTY_FAULT_LIST;
            }
            return new NodeFault[] { new NodeFault(true, "the value of attribute '" + key + "' of "
                    + describe(node) + " must be of type " + key.getValueType().getSimpleName() + ", not "
                    + value.getClass().getSimpleName()) };
        }

        private static boolean isOfType(final Class<?> type, final Object value)
        {
            if (type.isPrimitive())
            {
                return wrapperOf(type).isInstance(value);
            }
            return type.isInstance(value);
        }

        private static Class<?> wrapperOf(final Class<?> primitive)
        {
            return Array.get(Array.newInstance(primitive, 1), 0).getClass();
        }
    }
}
