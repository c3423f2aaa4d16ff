/*
 * Converts colour text to a java.awt.Color, either from a six-digit hex code or from a constant
 * name looked up in a table built once from Color's public fields.
 */
package com.dorlera.exam.compiler.parsers.qti.util;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts a colour to a java.awt.Color: either "#RRGGBB" in hexadecimal, or the name of one of
 * java.awt.Color's constants in any case ("red", "lightGray", "LIGHT_GRAY").
 */
public final class ColorConstructor implements AttributeValueConstructor
{
	private static final Map<String, Color> NAMED_COLORS = new HashMap<>(30);

	static
	{
		// Every public Color field is taken and keyed in lower case: "lightGray" and "LIGHT_GRAY"
		// become "lightgray" and "light_gray", so both spellings resolve.
		for (Field field : Color.class.getFields())
		{
			if (field.getType() == Color.class)
			{
				try { NAMED_COLORS.put(field.getName().toLowerCase(Locale.ROOT), (Color)field.get(null)); }
				catch (IllegalAccessException ex) { throw new IllegalStateException(ex); }
			}
		}
	}

	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		final String colour = value.trim();
		// The hash and exactly six digits are required: "#FF8000" gives red 255, green 128 and
		// blue 0 at full alpha, while "#F80" falls through to the name lookup and is reported.
		if (colour.matches("#[0-9A-Fa-f]{6}"))
			return new Color(Integer.parseInt(colour.substring(1), 16));

		final Color named = NAMED_COLORS.get(colour.toLowerCase(Locale.ROOT));
		if (named != null)
			return named;
		return AttributeValueConstructor.reportInvalidValue(attributeName, value, "#RRGGBB or a colour name such as red", logger);
	}
}
