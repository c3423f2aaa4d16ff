/*
 * Parses trimmed text into the boxed wrapper of the numeric primitive class given at construction,
 * choosing the parser by comparing that class. Text the parser rejects is reported through
 * reportInvalidValue.
 */
package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts a number to the wrapper of the numeric primitive type it is given (byte, short, int,
 * long, float or double).
 */
public final class PrimitiveConstructor implements AttributeValueConstructor
{
	private final Class<?> type;

	public PrimitiveConstructor(final Class<?> type)
	{
		Validator.notNull("type", type);
		// Only the six numeric primitives pass: wrapper classes such as Integer.class fail
		// isPrimitive, and boolean, char and void are excluded by name.
		if ((!type.isPrimitive()) || (type == boolean.class) || (type == char.class) || (type == void.class))
			throw new IllegalArgumentException("'" + type + "' is not a numeric primitive type.");
		this.type = type;
	}

	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		final String number = value.trim();
		try
		{
			// Out-of-range text, such as "300" for byte, throws NumberFormatException and is
			// reported below.
			if (type == byte.class)
				return Byte.valueOf(number);
			if (type == short.class)
				return Short.valueOf(number);
			if (type == int.class)
				return Integer.valueOf(number);
			if (type == long.class)
				return Long.valueOf(number);
			if (type == float.class)
				return Float.valueOf(number);
			// double.class is the only type left here, so it needs no test.
			return Double.valueOf(number);
		}
		catch (NumberFormatException ex)
		{
			return AttributeValueConstructor.reportInvalidValue(attributeName, value, "a number of type " + type, logger);
		}
	}
}
