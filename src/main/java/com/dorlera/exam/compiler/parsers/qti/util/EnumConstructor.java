/*
 * Matches trimmed attribute text against the constant names of one enum type, ignoring case, and
 * returns the first constant that matches. Text that matches none goes to reportInvalidValue, with
 * the list of constants as the expected form. Subclasses only supply the enum class.
 */
package com.dorlera.exam.compiler.parsers.qti.util;

import java.util.Arrays;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts text to the constant of an enum of the content model with that name, ignoring case.
 */
abstract class EnumConstructor<E extends Enum<E>> implements AttributeValueConstructor
{
	private final Class<E> type;

	EnumConstructor(final Class<E> type)
	{
		Validator.notNull("type", type);
		this.type = type;
	}

	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		final String name = value.trim();
		for (E constant : type.getEnumConstants())
		{
			// Only name() is compared, so " mode " trims to "mode" and matches a constant MODE.
			if (constant.name().equalsIgnoreCase(name))
				return constant;
		}
		return AttributeValueConstructor.reportInvalidValue(attributeName, value,
				"one of " + Arrays.toString(type.getEnumConstants()), logger);
	}
}
