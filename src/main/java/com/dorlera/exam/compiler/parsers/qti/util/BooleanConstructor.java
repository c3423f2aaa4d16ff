/*
 * Converts Boolean attribute text to Boolean.TRUE or Boolean.FALSE, and reports any other text
 * through the logger, returning null.
 */
package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts "true" or "false", in any case, to a Boolean.
 */
public final class BooleanConstructor implements AttributeValueConstructor
{
	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		// Surrounding whitespace is dropped first, so " TRUE " gives true, while "yes" or "1" is
		// reported.
		final String word = value.trim();
		if ("true".equalsIgnoreCase(word))
			return Boolean.TRUE;
		if ("false".equalsIgnoreCase(word))
			return Boolean.FALSE;
		return AttributeValueConstructor.reportInvalidValue(attributeName, value, "true or false", logger);
	}
}
