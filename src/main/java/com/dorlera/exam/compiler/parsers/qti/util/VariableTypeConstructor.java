/*
 * Matches the trimmed text, ignoring case, against the seven vartype names in TYPES and returns
 * the TYPES entry itself, so the result always has the listed spelling. A miss is reported with
 * all the names joined by commas.
 */
package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts a QTI decvar vartype, in any case, to its QTI spelling ("integer" gives "Integer").
 */
public final class VariableTypeConstructor implements AttributeValueConstructor
{
	private static final String[] TYPES = { "Integer", "String", "Decimal", "Scientific", "Boolean", "Enumerated", "Set" };

	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		for (String type : TYPES)
		{
			if (type.equalsIgnoreCase(value.trim()))
				return type;
		}
		return AttributeValueConstructor.reportInvalidValue(attributeName, value, String.join(", ", TYPES), logger);
	}
}
