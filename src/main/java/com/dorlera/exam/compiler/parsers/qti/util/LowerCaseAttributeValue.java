package com.dorlera.exam.compiler.parsers.qti.util;

import java.util.Locale;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Keeps the text as a String, in lower case (font faces are matched without case).
 */
public final class LowerCaseAttributeValue implements AttributeValueConstructor
{
	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		return value.trim().toLowerCase(Locale.ROOT);
	}
}
