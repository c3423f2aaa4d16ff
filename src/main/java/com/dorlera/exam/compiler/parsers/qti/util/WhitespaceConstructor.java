package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts whitespace handling, as xml:space names it, to a Boolean that is true when
 * whitespace is kept: "preserve" is true, "default" is false.
 */
public final class WhitespaceConstructor implements AttributeValueConstructor
{
	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		final String word = value.trim();
		if ("preserve".equalsIgnoreCase(word))
			return Boolean.TRUE;
		if ("default".equalsIgnoreCase(word))
			return Boolean.FALSE;
		return AttributeValueConstructor.reportInvalidValue(attributeName, value, "preserve or default", logger);
	}
}
