/*
 * Calls four AttributeValueConstructor implementations directly, without a compile. make always
 * passes the key some_key and a logger that records errors and drops warnings and notes.
 * assertRejected clears the recorded errors before each bad value, so every rejection must give
 * null and exactly one error that quotes both the key and the value.
 */
package com.dorlera.exam.compiler.parsers.qti.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.dorlera.exam.compiler.Logger;

/**
 * The constructors whose rules have branches, called directly: each good form gives its typed value,
 * each bad one null and one error naming the attribute and the text.
 */
public class AttributeValueConstructorTest
{
	/**
	 * Filled by the anonymous logger and read by assertRejected. JUnit creates a new instance for
	 * each test, so the list starts empty in every test.
	 */
	private final List<String> errors = new ArrayList<>();

	private final Logger logger = new Logger()
	{
		@Override
		public void error(final String message)
		{
			errors.add(message);
		}

		@Override
		public void error(final Throwable ex)
		{
			// Throwables are recorded by toString, so they also count toward the one-error check.
			errors.add(ex.toString());
		}

		@Override
		public void warning(final String message)
		{
		}

		@Override
		public void note(final String message)
		{
		}
	};

	private Object make(final AttributeValueConstructor constructor, final String value)
	{
		return constructor.makeTypedAttributeValue("some_key", value, logger);
	}

	private void assertRejected(final AttributeValueConstructor constructor, final String... values)
	{
		for (String value : values)
		{
			// Clearing for each value stops an error left by one value from affecting the count
			// for the next.
			errors.clear();
			assertNull(value, make(constructor, value));
			assertEquals(value, 1, errors.size());
			// The message has to quote the key as 'some_key' and the value in single quotes.
			assertTrue(errors.get(0), errors.get(0).contains("'some_key'") && errors.get(0).contains("'" + value + "'"));
		}
	}

	@Test
	public void colourIsHexOrAnAwtName()
	{
		final ColorConstructor colour = new ColorConstructor();
		// Hex digits may mix case: #12ABef gives red 0x12, green 0xAB, blue 0xef.
		assertEquals(new Color(0x12, 0xAB, 0xef), make(colour, "#12ABef"));
		assertEquals(Color.RED, make(colour, "red"));
		// Both the camel-case and the upper-case spelling of an AWT Color field name give that
		// colour.
		assertEquals(Color.LIGHT_GRAY, make(colour, "lightGray"));
		assertEquals(Color.LIGHT_GRAY, make(colour, "LIGHT_GRAY"));
		// Rejected: an unknown name, five or seven hex digits, non-hex digits, and six digits
		// without the hash.
		assertRejected(colour, "notacolour", "#12345", "#1234567", "#GG0000", "12ABEF");
	}

	@Test
	public void durationIsSecondsOrClockTimeInMillis()
	{
		final DurationConstructor duration = new DurationConstructor();
		// A plain number counts as seconds: 90 gives 90 * 1000 = 90000 ms.
		assertEquals(90000L, make(duration, "90"));
		assertEquals(0L, make(duration, "0"));
		// hh:mm:ss form: 1 h 30 min 5 s is 3600000 + 1800000 + 5000 = 5405000 ms.
		assertEquals(5405000L, make(duration, "01:30:05"));
		assertEquals(36000000L, make(duration, "10:00:00"));
		// Rejected: a negative value, a fraction, a two-part time, minutes or seconds of 60, an
		// ISO-8601 duration, and a word.
		assertRejected(duration, "-5", "1.5", "1:30", "01:60:00", "01:00:60", "PT1H", "ten");
	}

	@Test
	public void insetsAreFourSidesNotNegative()
	{
		final InsetsConstructor insets = new InsetsConstructor();
		assertEquals(new Insets(1, 2, 3, 4), make(insets, "1,2,3,4"));
		// Spaces around numbers and commas are allowed. The values fill Insets as top, left,
		// bottom, right.
		assertEquals(new Insets(0, 10, 0, 5), make(insets, " 0 , 10,0, 5 "));
		// There must be exactly four comma-separated whole numbers, none of them negative.
		assertRejected(insets, "1,2,3", "1,2,3,4,5", "1,x,3,4", "1,-2,3,4");
	}

	@Test
	public void weightDistributionIsWeightsNotNegative()
	{
		final WeightDistributionConstructor distribution = new WeightDistributionConstructor();
		// Weights may be separated by a comma, a space or both, and may be decimal; a delta of 0.0
		// demands exact values.
		assertArrayEquals(new double[] {1.0, 2.5, 0.0}, (double[])make(distribution, "1, 2.5 0"), 0.0);
		assertArrayEquals(new double[] {0.25}, (double[])make(distribution, "0.25"), 0.0);
		// Rejected: a negative weight, a text that is not a list of numbers, and Infinity.
		assertRejected(distribution, "1,-2", "1,,2x", "Infinity");
	}
}
