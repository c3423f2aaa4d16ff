/*
 * Stand-in for the exam driver's utility library, which cannot be had: a string that equals another
 * ignoring case, while toString keeps its own spelling.
 */
package vue.exam.core.util;

import java.util.Locale;

public final class CaseInsensitiveStringWrapper
{
    private final String value;

    public CaseInsensitiveStringWrapper(final String value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("Null: value");
        }
        this.value = value;
    }

    @Override
    public boolean equals(final Object other)
    {
        return other instanceof CaseInsensitiveStringWrapper
            && value.equalsIgnoreCase(((CaseInsensitiveStringWrapper) other).value);
    }

    @Override
    public int hashCode()
    {
        return value.toLowerCase(Locale.ENGLISH).hashCode();
    }

    @Override
    public String toString()
    {
        return value;
    }
}
