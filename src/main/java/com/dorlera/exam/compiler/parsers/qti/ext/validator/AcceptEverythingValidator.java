/*
 * Each of the four checks returns the inherited EMPTY_FAULT_LIST without reading any argument, so
 * every node, child, content and attribute passes, whatever values are passed in.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentDictionary;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeValidator;

/**
 * A node validator that finds nothing wrong with any node, child, content or attribute.
 */
public final class AcceptEverythingValidator implements NodeValidator
{
    @Override
    public NodeFault[] acceptNode(ContentNode node)
    {
        return EMPTY_FAULT_LIST;
    }

    /**
     * The parent, child and dictionary are ignored, so any child type is accepted under any
     * parent.
     */
    @Override
    public NodeFault[] acceptChild(ContentNode parent, ContentNode child, ContentDictionary dictionary)
    {
        return EMPTY_FAULT_LIST;
    }

    @Override
    public NodeFault[] acceptContent(ContentNode node, ContentDictionary dictionary)
    {
        return EMPTY_FAULT_LIST;
    }

    @Override
    public NodeFault[] acceptAttribute(ContentNode node, AttributeKey key, Object value)
    {
        return EMPTY_FAULT_LIST;
    }
}
