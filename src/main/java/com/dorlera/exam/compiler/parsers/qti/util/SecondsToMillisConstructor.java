package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts a number of seconds that is not negative, with decimals if wanted ("1.5"), to a Long of
 * milliseconds, rounded.
 */
public final class SecondsToMillisConstructor implements AttributeValueConstructor
{
	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		final String seconds = value.trim();
		if (seconds.matches("\\d{1,9}(\\.\\d+)?"))
			return Math.round(Double.parseDouble(seconds) * 1000.0);
		return AttributeValueConstructor.reportInvalidValue(attributeName, value, "a number of seconds", logger);
	}
}
