package com.dorlera.exam.compiler.parsers.qti.util;

import java.util.Locale;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts a comparison test, named as QTI's condition elements name them (varequal, varlt, varlte,
 * vargt, vargte, varsubset, varinside, varsubstring) in any case, to that name in lower case.
 */
public final class ComparisonTestAttributeValueConstructor implements AttributeValueConstructor
{
	private static final String[] TESTS = { "varequal", "varlt", "varlte", "vargt", "vargte", "varsubset", "varinside", "varsubstring" };

	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		final String test = value.trim().toLowerCase(Locale.ROOT);
		for (String known : TESTS)
		{
			if (known.equals(test))
				return known;
		}
		return AttributeValueConstructor.reportInvalidValue(attributeName, value, String.join(", ", TESTS), logger);
	}
}
