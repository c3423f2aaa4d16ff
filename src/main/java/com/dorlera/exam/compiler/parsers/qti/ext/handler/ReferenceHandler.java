/*
 * Records a reference from the current content node to content of one fixed node type, named by
 * the element's linkrefid; the context resolves it. Only open acts. No content node is made here,
 * so the enclosing node stays current for the following elements.
 */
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
 * Elements that refer to content by its ident (sectionref, itemref): the content named by the
 * linkrefid becomes a child of the enclosing content node, through a forward reference when it
 * comes later.
 */
final class ReferenceHandler extends BaseQTIHandler {
    private static final String LINKREFID = "linkrefid";

    /**
     * Fixed when the handler is built, passed with every reference, and listed as this handler's
     * node type in the documentation.
     */
    private final NodeType referencedType;

    ReferenceHandler(final NodeType referencedType, final String elementName) {
        super(elementName);
        Validator.notNull("referencedType", referencedType);
        this.referencedType = referencedType;
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        final String ident = element.getAttributeValue(LINKREFID);
        final ContentNode parent = context.getCurrentContentNode();
        // The linkrefid is checked before the parent, so an element that has no linkrefid and sits
        // outside any content reports only the missing linkrefid. Either error drops the
        // reference.
        if (StringUtil.isEmpty(ident)) {
            logger.error(element.getQualifiedName() + " has no linkrefid.");
        }
        else if (parent == null) {
            logger.error(element.getQualifiedName() + " '" + ident + "' is not inside any content.");
        }
        else {
            context.addReference(parent, this.referencedType, ident);
        }
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        documentation.addNodeType(this.referencedType);
        documentation.setDefault(LINKREFID, "null", "required");
    }
}
