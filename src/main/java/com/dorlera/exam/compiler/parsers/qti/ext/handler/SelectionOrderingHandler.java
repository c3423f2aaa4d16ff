/*
 * Builds the SELECTION content node for a selection_ordering element. open creates the node and
 * attaches an empty placeholder parameter node of the custom NODE_TYPE. A nested order element
 * handled by BaseOrderHandler copies that placeholder's attributes and replaces it with its own
 * node. close checks the selection number, drops the placeholder if it is still empty and was
 * never replaced, and hands the selection node to its parent.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.validator.AcceptEverythingValidator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.CompositeNodeValidator;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.HasNoChildrenNodeValidator;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.NodeValidator;

final class SelectionOrderingHandler extends BaseQTIHandler {
    /**
     * Registered once, when the class loads. The validator accepts any attributes but no child
     * nodes.
     */
    final static NodeType NODE_TYPE = NodeType.addNodeType("order_parameters", "Order Parameters", 
            new CompositeNodeValidator(new NodeValidator[] {
                    new AcceptEverythingValidator(), 
                    new HasNoChildrenNodeValidator()
            })
    );
    
    SelectionOrderingHandler() {
        super(NodeType.SELECTION, QTIElement.SELECTION_ORDERING.toString());
    }

    @Override
    public void close(Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        
        final ContentNode selectionNode = context.getCurrentContentNode();
        // The selection number may be absent, and it is checked only when present. Zero or a
        // negative number is logged, but the selection is still attached.
        final Integer selectionNumber = (Integer) selectionNode.getAttribute(AttributeKey.SELECTION_NUMBER);
        if (selectionNumber != null && selectionNumber.intValue() <= 0) {
            // TODO this error could be more descriptive.
            logger.error("The selection number must be positive.");
        }
        
        // Reads only this node's own value, which is the placeholder from open or the node that
        // replaced it.
        final ContentNode parameterNode = (ContentNode)
                selectionNode.getLocalAttribute(AttributeKey.ORDER_PARAMETERS);
        
        // Both conditions must hold: an empty node that an order handler put in place is kept, and
        // a placeholder that gained attributes is kept.
        if (parameterNode.getAttributeMap().isEmpty() && parameterNode.getType() == NODE_TYPE) {
            selectionNode.removeAttribute(AttributeKey.ORDER_PARAMETERS);
        }
        
        final ContentNode parent = context.getPreviousContentNode();
        // A single attribute rather than an array, so a later selection_ordering under the same
        // parent replaces an earlier one.
        context.setAttribute(parent, AttributeKey.SELECTION, selectionNode);
    }

    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        
        context.makeContentNode(NodeType.SELECTION);
        context.setAttribute(AttributeKey.ORDER_PARAMETERS, 
                new ContentNode(NODE_TYPE, null));
    }
    
    /**
     * Adds nothing to the documentation for this element.
     */
    @Override
    protected void updateDocumentation(QTIDocumentation documentation) {
        
    }
}
