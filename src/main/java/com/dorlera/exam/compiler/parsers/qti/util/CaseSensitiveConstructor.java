package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts a case sensitivity, QTI's case attribute ("Yes" or "No") or "true" or "false",
 * in any case, to a Boolean that is true when case matters.
 */
public final class CaseSensitiveConstructor implements AttributeValueConstructor
{
	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		final String word = value.trim();
		if (("yes".equalsIgnoreCase(word)) || ("true".equalsIgnoreCase(word)))
			return Boolean.TRUE;
		if (("no".equalsIgnoreCase(word)) || ("false".equalsIgnoreCase(word)))
			return Boolean.FALSE;
		return AttributeValueConstructor.reportInvalidValue(attributeName, value, "yes, no, true or false", logger);
	}
}
