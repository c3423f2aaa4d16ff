/*
 * Stand-in for the exam driver's content model, which cannot be had: a NodeValidator that asks each
 * of its validators in turn and joins their faults.
 */
package vue.exam.core.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompositeNodeValidator implements NodeValidator
{
    private final NodeValidator[] validators;

    public CompositeNodeValidator(final NodeValidator[] validators)
    {
        if (validators == null)
        {
            throw new IllegalArgumentException("Null: validators");
        }
        this.validators = validators.clone();
    }

    public NodeFault[] acceptNode(final ContentNode node)
    {
        final List<NodeFault> faults = new ArrayList<NodeFault>();
        for (final NodeValidator validator : validators)
        {
            faults.addAll(Arrays.asList(validator.acceptNode(node)));
        }
        return faults.toArray(EMPTY_FAULT_LIST);
    }

    public NodeFault[] acceptChild(final ContentNode parent, final ContentNode child, final ContentDictionary dictionary)
    {
        final List<NodeFault> faults = new ArrayList<NodeFault>();
        for (final NodeValidator validator : validators)
        {
            faults.addAll(Arrays.asList(validator.acceptChild(parent, child, dictionary)));
        }
        return faults.toArray(EMPTY_FAULT_LIST);
    }

    public NodeFault[] acceptContent(final ContentNode node, final ContentDictionary dictionary)
    {
        final List<NodeFault> faults = new ArrayList<NodeFault>();
        for (final NodeValidator validator : validators)
        {
            faults.addAll(Arrays.asList(validator.acceptContent(node, dictionary)));
        }
        return faults.toArray(EMPTY_FAULT_LIST);
    }

    public NodeFault[] acceptAttribute(final ContentNode node, final AttributeKey key, final Object value)
    {
        final List<NodeFault> faults = new ArrayList<NodeFault>();
        for (final NodeValidator validator : validators)
        {
            faults.addAll(Arrays.asList(validator.acceptAttribute(node, key, value)));
        }
        return faults.toArray(EMPTY_FAULT_LIST);
    }
}
