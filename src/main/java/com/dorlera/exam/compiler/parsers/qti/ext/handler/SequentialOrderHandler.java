package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;

import vue.exam.core.content.ContentNode;

/**
 * The order element with order_type Sequential: the selection's order parameters are a plain
 * parameter node, kept only when something is set on it.
 */
final class SequentialOrderHandler extends BaseOrderHandler {
    SequentialOrderHandler() {
        super("Sequential");
    }

    @Override
    protected ContentNode makeParameterNode() {
        return new ContentNode(SelectionOrderingHandler.NODE_TYPE, null);
    }

    @Override
    protected void performOpen(final Element element, final QTIParserContext context, final Logger logger) {
    }

    @Override
    protected void performClose(final Element element, final QTIParserContext context, final Logger logger) {
    }

    @Override
    protected void performUpdateDocumentation(final QTIDocumentation documentation) {
        documentation.addNodeType(SelectionOrderingHandler.NODE_TYPE);
    }
}
