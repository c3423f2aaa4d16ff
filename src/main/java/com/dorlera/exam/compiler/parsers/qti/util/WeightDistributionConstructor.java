package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts a weight distribution, weights separated by commas or whitespace ("1, 2.5 1"), each a
 * finite number that is not negative, to a double[] in the order given.
 */
public final class WeightDistributionConstructor implements AttributeValueConstructor
{
	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		final String[] parts = value.trim().split("[\\s,]+");
		final double[] weights = new double[parts.length];
		try
		{
			for (int i = 0; i < parts.length; i++)
			{
				weights[i] = Double.parseDouble(parts[i]);
				if ((weights[i] < 0.0) || (Double.isInfinite(weights[i])) || (Double.isNaN(weights[i])))
					return AttributeValueConstructor.reportInvalidValue(attributeName, value, "weights that are not negative", logger);
			}
			return weights;
		}
		catch (NumberFormatException ex)
		{
			return AttributeValueConstructor.reportInvalidValue(attributeName, value, "numbers separated by commas or spaces", logger);
		}
	}
}
