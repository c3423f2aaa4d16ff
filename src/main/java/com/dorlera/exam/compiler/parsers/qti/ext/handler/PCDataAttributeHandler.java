/*
 * Copies the trimmed text of one or more named elements into a single attribute of the current
 * content node. The copy happens in close, once the element's text has been read; open only checks
 * its arguments. Empty text is logged as an error and leaves the attribute unset.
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

final class PCDataAttributeHandler extends BaseQTIHandler {
    /**
     * The attribute key as a string. close passes it directly to setAttribute, and
     * updateDocumentation resolves it through AttributeKey.selectorFromString to find its default.
     */
    private final String attributeName;
    
    PCDataAttributeHandler(final String attributeName, final String ... elements) {
        super(elements);
        
        this.attributeName = attributeName;
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Trimming makes whitespace-only text count as empty and strips padding, so "  10 " is
        // stored as "10".
        final String pcdata = element.getPCData().trim();
        if (StringUtil.isEmpty(pcdata)) {
            logger.error(element.getQualifiedName() + " element contains no data, unable to set the '" +
                    this.attributeName + "' attribute.");
        }
        else {
            context.setAttribute(this.attributeName, pcdata);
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
        // Documents the element text with the default declared by the matching attribute key.
        documentation.setPCDataDefault("", String.valueOf(AttributeKey.selectorFromString(this.attributeName).getDefault()));        
    }
    
    @WebValidityCheck(
            check=Check.FIELD_LABEL
     )
     public void checkElementAttr(final Element element, final Logger log){
        // This handler can serve several element names, so the field label list is checked only
        // for fieldlabel elements.
        if(element.toString().equals(QTIElement.FIELD_LABEL.toString()))
            if(!Check.FIELD_LABEL.contains(element.getPCData().trim()))
                log.error("Web Validity Check - fieldlabel does not match allowed field labels: "+Check.FIELD_LABEL.printAllowedValues());
     }
    
}
