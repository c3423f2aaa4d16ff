/*
 * Parses four comma-separated integers into an Insets in top, left, bottom, right order. A wrong
 * count, a part that is not an integer and a negative side all reach the same reportInvalidValue
 * call.
 */
package com.dorlera.exam.compiler.parsers.qti.util;

import java.awt.Insets;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts "top,left,bottom,right", four whole numbers of pixels that are not negative, to a java.awt.Insets.
 */
public final class InsetsConstructor implements AttributeValueConstructor
{
	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		// The limit -1 keeps trailing empty parts, so "1,2,3," has four parts and fails at
		// parseInt, not at the count.
		final String[] parts = value.split(",", -1);
		if (parts.length == 4)
		{
			final int[] sides = new int[4];
			try
			{
				for (int i = 0; i < 4; i++)
					sides[i] = Integer.parseInt(parts[i].trim());
				// A negative side, as in "0,-1,0,0", falls through to the report below.
				if ((sides[0] >= 0) && (sides[1] >= 0) && (sides[2] >= 0) && (sides[3] >= 0))
					return new Insets(sides[0], sides[1], sides[2], sides[3]);
			}
			catch (NumberFormatException ignored)
			{
				// Reported below.
			}
		}
		return AttributeValueConstructor.reportInvalidValue(attributeName, value,
				"top,left,bottom,right as four whole numbers that are not negative", logger);
	}
}
