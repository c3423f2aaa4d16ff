package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.Logger;

/**
 * Turns the text of an attribute into the typed value its attribute key holds. QTIParserHandler
 * registers one for each value type and key that needs more than the value type's String constructor.
 */
public interface AttributeValueConstructor
{
	/**
	 * Makes the typed value of the attribute.
	 * @return the typed value, or {@code null} when the text is not valid; the error, naming the
	 * 		attribute and the text, has then been reported through the logger and the caller skips the value.
	 */
	Object makeTypedAttributeValue(String attributeName, String value, Logger logger);

	/**
	 * Reports a value that cannot be converted and returns {@code null} for the caller to return.
	 */
	static Object reportInvalidValue(final String attributeName, final String value, final String expected, final Logger logger)
	{
		logger.error("Invalid value '" + value + "' for the '" + attributeName + "' attribute; expected " + expected + ".");
		return null;
	}
}
