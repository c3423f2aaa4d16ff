package com.dorlera.exam.compiler.parsers.qti.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Splits the text at the separator it is given into a String[] of the trimmed, non-empty parts
 * ("a  b" split at " " gives a and b).
 */
public final class StringArrayConstructor implements AttributeValueConstructor
{
	private final String separator;

	public StringArrayConstructor(final String separator)
	{
		Validator.notEmpty("separator", separator);
		this.separator = separator;
	}

	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		final List<String> parts = new ArrayList<>();
		for (String part : value.split(Pattern.quote(separator)))
		{
			if (!part.trim().isEmpty())
				parts.add(part.trim());
		}
		if (parts.isEmpty())
			return AttributeValueConstructor.reportInvalidValue(attributeName, value, "values separated by '" + separator + "'", logger);
		return parts.toArray(new String[0]);
	}
}
