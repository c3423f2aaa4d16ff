package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts a list of trigger names, separated by commas or whitespace, to a String[].
 */
public final class TriggersConstructor implements AttributeValueConstructor
{
	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		final String names = value.trim();
		if (names.isEmpty() || names.matches("[\\s,]+"))
			return AttributeValueConstructor.reportInvalidValue(attributeName, value, "trigger names separated by commas or spaces", logger);
		return names.split("[\\s,]+");
	}
}
