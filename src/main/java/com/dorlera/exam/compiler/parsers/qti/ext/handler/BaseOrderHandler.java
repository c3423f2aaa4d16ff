/*
 * Turns an order element into ordering settings on the current content node, and leaves the work
 * specific to each kind of ordering to subclasses. Each subclass is bound to one order_type value,
 * and canHandle claims an element only when both the element name and that attribute match. open
 * records the order type, then builds a fresh parameter node from makeParameterNode and copies any
 * existing ORDER_PARAMETERS attributes into it before replacing them. It calls performOpen last.
 * close only checks its arguments and delegates to performClose.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck.Check;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

public abstract class BaseOrderHandler extends BaseQTIHandler {
    public static final String ORDER_TYPE_ATTRIBUTE ="order_type";
    
    /**
     * The order_type value this handler answers for. canHandle compares it case-insensitively, and
     * updateDocumentation publishes it as a condition.
     */
    private final String orderType;
    
    protected BaseOrderHandler(final String orderType) {
        super(QTIElement.ORDER.toString());
        // Rejecting an empty value here means canHandle always has a real value to compare
        // against.
        if (StringUtil.isEmpty(orderType)) {
            throw new IllegalArgumentException("Empty: orderType");
        }
        
        this.orderType = orderType;
    }

    @Override
    public boolean canHandle(final Element element) {
        Validator.notNull("element", element);
        
        final String orderType = element.getAttributeValue(ORDER_TYPE_ATTRIBUTE);
        // When the element has no order_type attribute, equalsIgnoreCase receives null and returns
        // false, so no order handler claims it.
        return super.canHandle(element)
                && this.orderType.equalsIgnoreCase(orderType);
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        performClose(element, context, logger);

    }

    /**
     * Must return a new node on each call. A null result is logged and the old parameters are left
     * in place, but performOpen still runs.
     */
    protected abstract ContentNode makeParameterNode();

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        
        final String orderType = element.getAttributeValue(ORDER_TYPE_ATTRIBUTE);        
        // Stores the raw attribute value, so the case the author wrote is kept even though
        // matching ignored case.
        context.setAttribute(AttributeKey.ORDERING_TYPE, orderType);
        
        final ContentNode currentContentNode = context.getCurrentContentNode();
        // Parameters already on the current node, for example the empty placeholder that
        // SelectionOrderingHandler.open attaches to a selection node.
        final ContentNode originalParameters = (ContentNode) currentContentNode.getAttribute(AttributeKey.ORDER_PARAMETERS);
        
        final ContentNode newParameters = makeParameterNode();
        if (newParameters == null) {
            logger.error("makeParameterNode returned null");
        }
        else {
            if (originalParameters != null) {
                final Map<Object, Object> originalAttributes = originalParameters.getAttributeMap();
                // Copies each earlier parameter onto the new node so values set before this
                // element are kept. Every key in the map must be an AttributeKey, because each one
                // is cast.
                for (final Map.Entry<Object, Object> entry : originalAttributes.entrySet()) {
                    context.setAttribute(newParameters, (AttributeKey)entry.getKey(), entry.getValue());
                }
            }
            
            // Overwrites rather than sets, so the subclass's node replaces the earlier parameter
            // node.
            context.overwriteAttribute(AttributeKey.ORDER_PARAMETERS, newParameters);
        }
        
        // Runs whether or not the parameter node could be built.
        performOpen(element, context, logger);
    }
    
    protected abstract void performClose(final Element element, final QTIParserContext context, final Logger logger);
    
    protected abstract void performOpen(final Element element, final QTIParserContext context, final Logger logger);
    
    protected abstract void performUpdateDocumentation(final QTIDocumentation documentation);
    
    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // For an orderType of "random" the condition reads order_type=random.
        documentation.addCondition(ORDER_TYPE_ATTRIBUTE + "=" + this.orderType);
        performUpdateDocumentation(documentation);
    }
    
    @WebValidityCheck(
            check=Check.ORDER_TYPE
     )
    public void checkOrderAttr(final Element element, final Logger log){
        // A value outside the allowed list is only logged as an error; it does not stop this
        // handler from being used.
        if(!Check.ORDER_TYPE.contains(element.getAttributeValue(ORDER_TYPE_ATTRIBUTE))){
            log.error("Web Validity Check - order_type does not match allowed order_types: "+Check.ORDER_TYPE.printAllowedValues());
        }
     }
    
}
