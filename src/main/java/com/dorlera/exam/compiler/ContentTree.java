package com.dorlera.exam.compiler;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import vue.exam.core.content.ContentDictionary;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;

/**
 * The tree of named content built during a compile: the roots, and for each name its node type
 * and its children by name. Content referred to by another node appears as that node's child.
 */
public interface ContentTree
{
    /**
     * One name in the tree.
     */
    interface TreeNode
    {
        NodeType getType();

        boolean hasChildren();

        /**
         * The children by name, in the order they were added.
         */
        Map<String, TreeNode> getChildren();
    }

    /**
     * Adds the named or referenced child under the named parent; anonymous children are left out.
     * @return the faults found while adding (this tree finds none; cycles are found by walking it).
     */
    NodeFault[] addChild(ContentNode parent, ContentNode child, ContentDictionary dictionary);

    void addRoot(ContentNode node);

    /**
     * Marks a root to be pruned: it is no longer listed among the root names.
     */
    void addToPrune(String nodeName);

    /**
     * The names of the roots, less those marked to prune.
     */
    Collection<String> getRootNodeNames();

    /**
     * The node of content defined (written or given children) under the name, or null.
     */
    @Nullable TreeNode findNode(String name);

    /**
     * The node of the name, whether defined or only referred to, or null.
     */
    @Nullable TreeNode findNodeOrNodeRef(String name);

    /**
     * The type of the named content, or null when the tree does not know the name.
     */
    @Nullable NodeType getType(String name);
}
