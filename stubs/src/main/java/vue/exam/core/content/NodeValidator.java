/*
 * Stand-in for the exam driver's content model, which cannot be had: judges the nodes of a NodeType,
 * their children, content and attributes, and returns what it finds wrong as NodeFaults.
 */
package vue.exam.core.content;

public interface NodeValidator
{
    NodeFault[] EMPTY_FAULT_LIST = new NodeFault[0];

    NodeFault[] acceptNode(ContentNode node);

    NodeFault[] acceptChild(ContentNode parent, ContentNode child, ContentDictionary dictionary);

    NodeFault[] acceptContent(ContentNode node, ContentDictionary dictionary);

    NodeFault[] acceptAttribute(ContentNode node, AttributeKey key, Object value);
}
