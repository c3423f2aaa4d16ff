/*
 * Stand-in for the exam driver's content model, which cannot be had: a NodeValidator for a type that
 * holds no children; a child is an error, anything else passes.
 */
package vue.exam.core.content;

public class HasNoChildrenNodeValidator implements NodeValidator
{
    public NodeFault[] acceptNode(final ContentNode node)
    {
        if (node.childCount() == 0)
        {
            return EMPTY_FAULT_LIST;
        }
        return new NodeFault[] { new NodeFault(true, NodeType.describe(node) + " may not hold children") };
    }

    public NodeFault[] acceptChild(final ContentNode parent, final ContentNode child, final ContentDictionary dictionary)
    {
        return new NodeFault[] { new NodeFault(true, NodeType.describe(parent)
                + " may not hold children; " + child.getContentType() + " '" + child.getContentName() + "' cannot be added") };
    }

    public NodeFault[] acceptContent(final ContentNode node, final ContentDictionary dictionary)
    {
        return acceptNode(node);
    }

    public NodeFault[] acceptAttribute(final ContentNode node, final AttributeKey key, final Object value)
    {
        return EMPTY_FAULT_LIST;
    }
}
