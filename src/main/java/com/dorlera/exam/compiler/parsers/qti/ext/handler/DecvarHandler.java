/*
 * Turns a decvar element into an OUTCOME_VARIABLE node and appends it to the OUTCOME_VARIABLES
 * array of the current content node, which must be an EVALUATION. All the work happens on open,
 * and close does nothing. The variable node is made directly with a null name rather than through
 * makeContentNode, so it never becomes the current node and lives only inside the evaluation's
 * attribute array.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * A decvar inside the outcomes of an outcomes_processing: an OUTCOME_VARIABLE node with the
 * variable's name, type and alias, added to the OUTCOME_VARIABLES of the evaluation.
 */
final class DecvarHandler extends BaseQTIHandler {
    private static final String VARNAME = "varname";
    private static final String VARTYPE = "vartype";
    private static final String ALIAS = "alias";
    /** The QTI defaults of a decvar. */
    private static final String DEFAULT_NAME = "SCORE";
    private static final String DEFAULT_TYPE = "Integer";

    DecvarHandler() {
        super(NodeType.OUTCOME_VARIABLE, QTIElement.DECVAR.toString());
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        final ContentNode evaluation = context.getCurrentContentNode();
        // A null current node or any other node type logs an error and skips the element, so
        // nothing is added and parsing goes on with the next element.
        if (evaluation == null || !NodeType.EVALUATION.equals(evaluation.getType())) {
            logger.error(element.getQualifiedName() + " is not inside an outcomes_processing.");
            return;
        }
        final ContentNode variable = new ContentNode(NodeType.OUTCOME_VARIABLE, null);
        context.setAttribute(variable, AttributeKey.VARIABLE_NAME, valueOf(element, VARNAME, DEFAULT_NAME));
        context.setAttribute(variable, AttributeKey.VARIABLE_TYPE, valueOf(element, VARTYPE, DEFAULT_TYPE));
        // The alias has no default, unlike name and type, so an empty alias leaves VARIABLE_ALIAS
        // unset instead of storing an empty value.
        final String alias = element.getAttributeValue(ALIAS);
        if (!StringUtil.isEmpty(alias)) {
            context.setAttribute(variable, AttributeKey.VARIABLE_ALIAS, alias);
        }
        context.addToAttributeArray(evaluation, AttributeKey.OUTCOME_VARIABLES, variable);
    }

    /**
     * An empty value, as StringUtil judges it, falls back to the default: varname="" gives SCORE,
     * and an empty vartype gives Integer.
     */
    private static String valueOf(final Element element, final String name, final String defaultValue) {
        final String value = element.getAttributeValue(name);
        return StringUtil.isEmpty(value) ? defaultValue : value;
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // The documented defaults are the same constants that valueOf falls back to, so the
        // documentation and the parsed result agree.
        documentation.setDefault(VARNAME, DEFAULT_NAME, null);
        documentation.setDefault(VARTYPE, DEFAULT_TYPE, null);
        documentation.setDefault(ALIAS, "null", null);
    }
}
