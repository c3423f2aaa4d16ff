package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts a weight, a finite number that is not negative, to a Double.
 */
public final class WeightConstructor implements AttributeValueConstructor
{
	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		try
		{
			final double weight = Double.parseDouble(value.trim());
			if ((weight >= 0.0) && (!Double.isInfinite(weight)))
				return weight;
		}
		catch (NumberFormatException ignored)
		{
			// Reported below.
		}
		return AttributeValueConstructor.reportInvalidValue(attributeName, value, "a number that is not negative", logger);
	}
}
