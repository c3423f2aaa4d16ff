/*
 * Converts attribute text of one character to a boxed Character; text of any other length is
 * reported and yields null.
 */
package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts a text of exactly one character to that Character.
 */
public final class CharacterConstructor implements AttributeValueConstructor
{
	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		// The text is not trimmed: " a" has length two and is rejected, while a single space gives
		// a space.
		if (value.length() == 1)
			return value.charAt(0);
		return AttributeValueConstructor.reportInvalidValue(attributeName, value, "a single character", logger);
	}
}
