/*
 * Stores each processing_parameter element as a named value on the evaluation parameter node that
 * OutcomesProcessingHandler attached. All the work happens in close: pname gives the attribute
 * name and the element text gives the value. If either is empty, an error is logged and nothing is
 * set. open only checks its arguments.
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

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

final class ProcessingParameterHandler extends BaseQTIHandler {
    private static final String PNAME = "pname";
    
    ProcessingParameterHandler() {
        super(QTIElement.PROCESSING_PARAMETER.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        
        final String pName = element.getAttributeValue(PNAME);
        if (StringUtil.isEmpty(pName)) {
            logger.error("pname attribute is not specified or has an empty value");
        }
        else {
            // The text is stored untrimmed, unlike in PCDataAttributeHandler.
            final String pcData = element.getPCData();
            if (StringUtil.isEmpty(pcData)) {
                logger.error(element.getQualifiedName() + " contains no CData, " +
                        "unable to set '" + pName + "' parameter");
            }
            else {
                // This handler creates no node, so the current node must be the evaluation node; a
                // processing_parameter therefore belongs inside outcomes_processing.
                final ContentNode parent = context.getCurrentContentNode();
                final ContentNode parentParamters = (ContentNode)
                        parent.getAttribute(AttributeKey.EVALUATION_PARAMETERS);
                
                // For example, pname="mapping_scale" with text "x" sets attribute mapping_scale to
                // "x" on the parameter node.
                context.setAttribute(parentParamters, pName, pcData);
            }
        }
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }
    
    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // Documents "null" as the default for pname.
        documentation.setDefault(PNAME, "null", null);
    }
  
    @WebValidityCheck(
            check=Check.MAPPING_SCALE
     )
    public void checkMappingScale(final Element element, final Logger log){
        // Only mapping_scale parameters are checked, and their text is trimmed before comparison,
        // although close stores it untrimmed.
        if("mapping_scale".equals(element.getAttributeValue(PNAME)))
            if(!Check.MAPPING_SCALE.contains(element.getPCData().trim()))
                log.error("Web Validity Check - mapping_scale does not match allowed mapping scales: "+Check.MAPPING_SCALE.printAllowedValues());
        
    }
}
