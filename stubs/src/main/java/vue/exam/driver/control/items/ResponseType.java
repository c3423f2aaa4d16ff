/*
 * Stand-in for the exam driver, which cannot be had: the kinds of response an item takes.
 */
package vue.exam.driver.control.items;

import java.util.NoSuchElementException;

public enum ResponseType
{
    LOGICAL_IDENTIFIER,
    STRING,
    INTEGER,
    DECIMAL;

    /**
     * The type of that name, ignoring case.
     * @throws NoSuchElementException for any other text.
     */
    public static ResponseType fromString(final String text)
    {
        for (final ResponseType type : values())
        {
            if (type.name().equalsIgnoreCase(text))
            {
                return type;
            }
        }
        throw new NoSuchElementException("Unknown response type: " + text);
    }
}
