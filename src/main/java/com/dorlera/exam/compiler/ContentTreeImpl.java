package com.dorlera.exam.compiler;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import vue.exam.core.content.ContentDictionary;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.NodeValidator;

/**
 * The content tree of one compile. Every name has one tree node, shared by all its parents, so a
 * walk down the children finds a name again when content refers back to itself.
 */
final class ContentTreeImpl implements ContentTree
{
    private final Map<String, Node> nodes = new HashMap<String, Node>(1000);
    private final Collection<String> roots = new LinkedHashSet<String>();
    private final Collection<String> pruned = new HashSet<String>();

    /**
     * The tree keeps no link to the backend: it reports nothing on its own.
     */
    ContentTreeImpl(final Backend backend)
    {
        Validator.notNull("backend", backend);
    }

    @Override
    public NodeFault[] addChild(final ContentNode parent, final ContentNode child, final ContentDictionary dictionary)
    {
        Validator.notNull("parent", parent);
        Validator.notNull("child", child);
        // Anonymous children (pages, parameters and the like) are not part of the tree.
        if (child.getContentName() != null)
        {
            final Node childNode = node(child);
            node(parent).children.put(childNode.name, childNode);
        }
        return NodeValidator.EMPTY_FAULT_LIST;
    }

    @Override
    public void addRoot(final ContentNode node)
    {
        Validator.notNull("node", node);
        if (node.getContentName() != null)
        {
            roots.add(node(node).name);
        }
    }

    @Override
    public void addToPrune(final String nodeName)
    {
        pruned.add(nodeName);
    }

    @Override
    public Collection<String> getRootNodeNames()
    {
        final Collection<String> result = new ArrayList<String>(roots);
        result.removeAll(pruned);
        return result;
    }

    @Override
    public @Nullable TreeNode findNode(final String name)
    {
        final Node node = nodes.get(name);
        return node != null && node.defined ? node : null;
    }

    @Override
    public @Nullable TreeNode findNodeOrNodeRef(final String name)
    {
        return nodes.get(name);
    }

    @Override
    public @Nullable NodeType getType(final String name)
    {
        final Node node = nodes.get(name);
        return node == null ? null : node.type;
    }

    /**
     * The tree node of the content, made on first sight; a node that is not a reference marks its
     * name as defined.
     */
    private Node node(final ContentNode content)
    {
        final String name = content.getContentName();
        Node node = nodes.get(name);
        if (node == null)
        {
            node = new Node(name, content.getContentType());
            nodes.put(name, node);
        }
        if (!NodeType.REFERENCE.equals(content.getType()))
        {
            node.defined = true;
            node.type = content.getContentType();
        }
        return node;
    }

    private static final class Node implements TreeNode
    {
        private final String name;
        private NodeType type;
        private boolean defined;
        private final Map<String, TreeNode> children = new LinkedHashMap<String, TreeNode>();

        private Node(final String name, final NodeType type)
        {
            this.name = name;
            this.type = type;
        }

        @Override
        public NodeType getType()
        {
            return type;
        }

        @Override
        public boolean hasChildren()
        {
            return !children.isEmpty();
        }

        @Override
        public Map<String, TreeNode> getChildren()
        {
            return children;
        }
    }
}
