package com.dorlera.exam.compiler.parsers.qti.util;

import java.awt.Font;
import java.util.Locale;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts a font style, "plain", "bold", "italic" or "bold italic" in any case, to an Integer of
 * java.awt.Font style bits.
 */
public final class FontStyleConstructor implements AttributeValueConstructor
{
	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		int style = Font.PLAIN;
		for (String word : value.trim().toLowerCase(Locale.ROOT).split("\\s+"))
		{
			if ("bold".equals(word))
				style |= Font.BOLD;
			else if ("italic".equals(word))
				style |= Font.ITALIC;
			else if (!"plain".equals(word))
				return AttributeValueConstructor.reportInvalidValue(attributeName, value, "plain, bold, italic or bold italic", logger);
		}
		return style;
	}
}
