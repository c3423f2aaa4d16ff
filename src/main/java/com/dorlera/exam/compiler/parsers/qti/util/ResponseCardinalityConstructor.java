package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts a QTI response cardinality to a Boolean that is true when more than one response
 * is allowed: "single" is false; "multiple" and "ordered" (several responses in order) are true.
 */
public final class ResponseCardinalityConstructor implements AttributeValueConstructor
{
	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		final String word = value.trim();
		if ("single".equalsIgnoreCase(word))
			return Boolean.FALSE;
		if (("multiple".equalsIgnoreCase(word)) || ("ordered".equalsIgnoreCase(word)))
			return Boolean.TRUE;
		return AttributeValueConstructor.reportInvalidValue(attributeName, value, "single, multiple or ordered", logger);
	}
}
