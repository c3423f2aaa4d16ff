package com.dorlera.exam.compiler.parsers.qti.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * Converts a duration to a Long of milliseconds. A duration is either a whole number of seconds
 * ("90") or hours, minutes and seconds as hh:mm:ss ("01:30:00"), minutes and seconds below 60.
 */
public final class DurationConstructor implements AttributeValueConstructor
{
	private static final Pattern SECONDS = Pattern.compile("\\d{1,9}");
	private static final Pattern CLOCK = Pattern.compile("(\\d{1,5}):([0-5]\\d):([0-5]\\d)");

	@Override
	public Object makeTypedAttributeValue(final String attributeName, final String value, final Logger logger)
	{
		Validator.notNull("value", value);
		Validator.notNull("logger", logger);

		final String duration = value.trim();
		if (SECONDS.matcher(duration).matches())
			return Long.parseLong(duration) * 1000L;

		final Matcher clock = CLOCK.matcher(duration);
		if (clock.matches())
		{
			final long seconds = (Long.parseLong(clock.group(1)) * 3600L) + (Long.parseLong(clock.group(2)) * 60L)
					+ Long.parseLong(clock.group(3));
			return seconds * 1000L;
		}
		return AttributeValueConstructor.reportInvalidValue(attributeName, value, "whole seconds or hh:mm:ss", logger);
	}
}
