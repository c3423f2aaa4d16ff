/*
 * Stand-in for the exam driver's content model, which cannot be had: the keys of a content node's
 * attributes, each with its value type and default, found by its lower-case name.
 */
package vue.exam.core.content;

import java.awt.Color;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;

public final class AttributeKey implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final Map<String, AttributeKey> KEYS = new LinkedHashMap<String, AttributeKey>();

    public static final AttributeKey ACCOMMODATIONS = make("ACCOMMODATIONS", String[].class);
    public static final AttributeKey BACKGROUND_COLOR = make("BACKGROUND_COLOR", Color.class);
    public static final AttributeKey BUTTON_ACTIONS = make("BUTTON_ACTIONS", ContentNode[].class);
    public static final AttributeKey CASE_SENSITIVE = make("CASE_SENSITIVE", boolean.class);
    public static final AttributeKey CHILD_METADATA = make("CHILD_METADATA", ContentNode[].class);
    public static final AttributeKey CHILD_PRECONDITIONS = make("CHILD_PRECONDITIONS", Map.class);
    public static final AttributeKey CLASSES = make("CLASSES", String[].class);
    public static final AttributeKey COMPARISON_TEST = make("COMPARISON_TEST", String.class);
    public static final AttributeKey DELAY = make("DELAY", long.class);
    public static final AttributeKey DESCRIPTION = make("DESCRIPTION", String.class);
    public static final AttributeKey DURATION = make("DURATION", long.class);
    public static final AttributeKey DURATION_TRIGGER = make("DURATION_TRIGGER", long.class);
    public static final AttributeKey ENUMERATE_ITEM = make("ENUMERATE_ITEM", boolean.class, Boolean.TRUE);
    public static final AttributeKey EVALUATION_ENGINE = make("EVALUATION_ENGINE", EvaluationEngineType.class);
    public static final AttributeKey EVALUATION_PARAMETERS = make("EVALUATION_PARAMETERS", ContentNode.class);
    public static final AttributeKey EVALUATOR = make("EVALUATOR", ContentNode[].class);
    public static final AttributeKey EXAM_COMPONENT_COMPILED_VERSION = make("EXAM_COMPONENT_COMPILED_VERSION", String.class);
    public static final AttributeKey EXAM_COMPONENT_CONFIGURATION = make("EXAM_COMPONENT_CONFIGURATION", String.class);
    public static final AttributeKey EXAM_COMPONENT_NAME = make("EXAM_COMPONENT_NAME", String.class);
    public static final AttributeKey EXAM_COMPONENT_ORGANIZATION = make("EXAM_COMPONENT_ORGANIZATION", String.class);
    public static final AttributeKey EXAM_COMPONENT_REFERENCE = make("EXAM_COMPONENT_REFERENCE", ContentNode.class);
    public static final AttributeKey EXAM_COMPONENT_TARGET_VERSION = make("EXAM_COMPONENT_TARGET_VERSION", String.class);
    public static final AttributeKey EXPERIMENTAL = make("EXPERIMENTAL", boolean.class);
    public static final AttributeKey FILE_DATA = make("FILE_DATA", byte[].class);
    public static final AttributeKey FIRST_LINE_INDENT = make("FIRST_LINE_INDENT", int.class);
    public static final AttributeKey FLOW_ORIENTATION = make("FLOW_ORIENTATION", int.class);
    public static final AttributeKey FONT_FACE = make("FONT_FACE", String.class);
    public static final AttributeKey FONT_SIZE = make("FONT_SIZE", int.class);
    public static final AttributeKey FONT_STYLE = make("FONT_STYLE", int.class);
    public static final AttributeKey GRAPHIC_DATA = make("GRAPHIC_DATA", byte[].class);
    public static final AttributeKey ICON = make("ICON", byte[].class);
    public static final AttributeKey INITIAL_REVIEW = make("INITIAL_REVIEW", ReviewType.class);
    public static final AttributeKey INPUT_COMPONENT_INDEX = make("INPUT_COMPONENT_INDEX", int.class);
    public static final AttributeKey IS_MULTIPLE_RESPONSE = make("IS_MULTIPLE_RESPONSE", boolean.class);
    public static final AttributeKey ITEM = make("ITEM", ContentNode.class);
    public static final AttributeKey ITEMS = make("ITEMS", ContentNode[].class);
    public static final AttributeKey ITEM_METADATA = make("ITEM_METADATA", ContentNode[].class);
    public static final AttributeKey ITEM_REFERENCES = make("ITEM_REFERENCES", ContentNode[].class);
    public static final AttributeKey LOFT_SETTINGS = make("LOFT_SETTINGS", String.class);
    public static final AttributeKey MAPPING_SCALE = make("MAPPING_SCALE", String.class);
    public static final AttributeKey MASTER_GUID = make("MASTER_GUID", UUID.class);
    public static final AttributeKey MAX_ADJUSTED_DURATION = make("MAX_ADJUSTED_DURATION", long.class);
    public static final AttributeKey METADATA_REFKEY = make("METADATA_REFKEY", ContentKey.class);
    public static final AttributeKey MIME_TYPE = make("MIME_TYPE", String.class);
    public static final AttributeKey MIN_ADJUSTED_DURATION = make("MIN_ADJUSTED_DURATION", long.class);
    public static final AttributeKey ORDERING_TYPE = make("ORDERING_TYPE", String.class);
    public static final AttributeKey ORDER_PARAMETERS = make("ORDER_PARAMETERS", ContentNode.class);
    public static final AttributeKey OUTCOME_VARIABLES = make("OUTCOME_VARIABLES", ContentNode[].class, new ContentNode[0]);
    public static final AttributeKey PAGE = make("PAGE", ContentNode.class);
    public static final AttributeKey PAGE_COMPONENTS = make("PAGE_COMPONENTS", ContentNode[].class);
    public static final AttributeKey PASSING_SCORE = make("PASSING_SCORE", double.class);
    public static final AttributeKey PRECONDITION = make("PRECONDITION", ContentNode.class);
    public static final AttributeKey REQUEST_PARAMETERS = make("REQUEST_PARAMETERS", Map.class);
    public static final AttributeKey RESPONSES = make("RESPONSES", ContentNode[].class);
    public static final AttributeKey RESPONSE_REQUIRED = make("RESPONSE_REQUIRED", boolean.class);
    public static final AttributeKey RESPONSE_TYPE = make("RESPONSE_TYPE", String.class);
    public static final AttributeKey REVISION_GUID = make("REVISION_GUID", UUID.class);
    public static final AttributeKey ROLLOVER_ICON = make("ROLLOVER_ICON", byte[].class);
    public static final AttributeKey SCRATCH_PAD = make("SCRATCH_PAD", boolean.class);
    public static final AttributeKey SECTION_METADATA = make("SECTION_METADATA", ContentNode[].class);
    public static final AttributeKey SELECTION = make("SELECTION", ContentNode.class);
    public static final AttributeKey SELECTION_NUMBER = make("SELECTION_NUMBER", int.class);
    public static final AttributeKey SHUFFLE = make("SHUFFLE", boolean.class);
    public static final AttributeKey SOURCE = make("SOURCE", String.class);
    public static final AttributeKey SYS_NODE_KEY = make("SYS_NODE_KEY", ContentKey.class);
    public static final AttributeKey SYS_REF_DYNAMIC = make("SYS_REF_DYNAMIC", boolean.class);
    public static final AttributeKey TRIGGERS = make("TRIGGERS", String[].class);
    public static final AttributeKey UNENUMERATED_ITEMS = make("UNENUMERATED_ITEMS", Collection.class);
    public static final AttributeKey VALUE = make("VALUE", String.class);
    public static final AttributeKey VARIABLE_ALIAS = make("VARIABLE_ALIAS", String.class);
    public static final AttributeKey VARIABLE_NAME = make("VARIABLE_NAME", String.class);
    public static final AttributeKey VARIABLE_TYPE = make("VARIABLE_TYPE", String.class);
    public static final AttributeKey VARIANCE = make("VARIANCE", long.class);
    public static final AttributeKey WEIGHT = make("WEIGHT", double.class);
    public static final AttributeKey WEIGHT_DISTRIBUTION = make("WEIGHT_DISTRIBUTION", double[].class);
    public static final AttributeKey WHITESPACE = make("WHITESPACE", boolean.class);
    public static final AttributeKey WHITE_LIST_ENTRIES = make("WHITE_LIST_ENTRIES", List.class);
    public static final AttributeKey WINDOW_MANAGER = make("WINDOW_MANAGER", boolean.class);

    private final String name;
    private final transient Class<?> valueType;
    private final transient Object defaultValue;

    private AttributeKey(final String name, final Class<?> valueType, final Object defaultValue)
    {
        this.name = name;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
    }

    private static AttributeKey make(final String constantName, final Class<?> valueType)
    {
        return make(constantName, valueType, null);
    }

    private static AttributeKey make(final String constantName, final Class<?> valueType, final Object defaultValue)
    {
        final AttributeKey key = new AttributeKey(constantName.toLowerCase(Locale.ENGLISH), valueType, defaultValue);
        KEYS.put(key.name, key);
        return key;
    }

    /**
     * The key whose name is the given text (the lower-case constant name).
     * @throws NoSuchElementException for an unknown name.
     */
    public static AttributeKey selectorFromString(final String name)
    {
        final AttributeKey key = KEYS.get(name);
        if (key == null)
        {
            throw new NoSuchElementException("Unknown attribute key: " + name);
        }
        return key;
    }

    /**
     * The class a value of this key must be an instance of; a primitive class stands for its wrapper.
     */
    public Class<?> getValueType()
    {
        return valueType;
    }

    /**
     * The value a node without its own value for this key gives; null for most keys.
     */
    public Object getDefault()
    {
        return defaultValue;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /** A read key is the one constant of its name. */
    private Object readResolve() throws ObjectStreamException
    {
        return selectorFromString(name);
    }
}
