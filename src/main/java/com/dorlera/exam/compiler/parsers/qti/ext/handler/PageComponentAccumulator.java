package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Gathers page components in document order into the PAGE_COMPONENTS of their page, the PAGE of
 * the node that holds it, making the page with its first component.
 */
public class PageComponentAccumulator {
    /**
     * Appends the component to the page of the holder.
     */
    public void add(QTIParserContext context, ContentNode holder, ContentNode component) {
        Validator.notNull("context", context);
        Validator.notNull("holder", holder);
        Validator.notNull("component", component);

        ContentNode page = (ContentNode) holder.getLocalAttribute(AttributeKey.PAGE);
        if (page == null) {
            page = new ContentNode(NodeType.PAGE, null);
            context.setAttribute(holder, AttributeKey.PAGE, page);
        }
        context.addToAttributeArray(page, AttributeKey.PAGE_COMPONENTS, component);
    }
}
