/*
 * Reads trimmed yes or no, in any case, as Boolean.TRUE or Boolean.FALSE. Any other text, such as
 * "true" or "1", goes to reportInvalidValue with "yes or no" as the expected form.
 */
package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts "yes" or "no", in any case, to a Boolean.
 */
public final class YesNoConstructor implements AttributeValueConstructor
{
	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		final String word = value.trim();
		if ("yes".equalsIgnoreCase(word))
			return Boolean.TRUE;
		if ("no".equalsIgnoreCase(word))
			return Boolean.FALSE;
		return AttributeValueConstructor.reportInvalidValue(attributeName, value, "yes or no", logger);
	}
}
