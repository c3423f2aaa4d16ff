package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Elements that are content of their own (assessment, section, item, objectbank): a node named
 * by the ident, made and written on open; on close, once its children have filled it, it is
 * written again and added as a child of the enclosing content node, if any.
 */
final class ContentNodeHandler extends BaseQTIHandler {
    private static final String IDENT = "ident";

    ContentNodeHandler(final NodeType nodeType, final String elementName) {
        super(nodeType, elementName);
        Validator.notNull("nodeType", nodeType);
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        String ident = element.getAttributeValue(IDENT);
        // A missing ident is reported; a made-up name lets the children still be read.
        if (StringUtil.isEmpty(ident)) {
            logger.error(element.getQualifiedName() + " has no ident.");
            ident = context.createUniqueNodeName();
        }
        context.makeContentNode(getNodeType(), ident);
        // Written at once, so that a reference from its children to content defined inside it finds
        // it in the store; written again on close.
        context.writeCurrentContentNode();
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        context.writeCurrentContentNode();
        final ContentNode parent = context.getPreviousContentNode();
        if (parent != null) {
            context.addChild(parent, context.getCurrentContentNode());
        }
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        documentation.setDefault(IDENT, "null", "required");
    }
}
