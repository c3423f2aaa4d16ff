/*
 * Maps the trimmed words horizontal and vertical, in any case, to the SwingConstants orientation
 * ints, boxed as Integer because the method returns Object. Any other text, including an empty
 * one, is passed to reportInvalidValue.
 */
package com.dorlera.exam.compiler.parsers.qti.util;

import javax.swing.SwingConstants;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts "horizontal" or "vertical", in any case, to SwingConstants.HORIZONTAL or VERTICAL.
 */
public final class FlowOrientationConstructor implements AttributeValueConstructor
{
	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		// Trimming lets " Vertical " match as well.
		final String word = value.trim();
		if ("horizontal".equalsIgnoreCase(word))
			return SwingConstants.HORIZONTAL;
		if ("vertical".equalsIgnoreCase(word))
			return SwingConstants.VERTICAL;
		return AttributeValueConstructor.reportInvalidValue(attributeName, value, "horizontal or vertical", logger);
	}
}
