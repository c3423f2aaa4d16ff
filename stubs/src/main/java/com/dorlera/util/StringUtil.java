package com.dorlera.util;

import java.util.Collection;

/**
 * Stand-in for the maker's util library, which cannot be had: the string helpers the compiler
 * calls.
 */
public final class StringUtil
{
    private StringUtil()
    {
    }

    public static boolean isEmpty(String value)
    {
        return value == null || value.length() == 0;
    }

    /**
     * Null becomes the empty string.
     */
    public static String asString(String value)
    {
        return value == null ? "" : value;
    }

    /**
     * Replaces every occurrence of the text, taken literally.
     */
    public static String replaceString(String value, String oldText, String newText)
    {
        Validator.notNull("value", value);
        Validator.notEmpty("oldText", oldText);
        Validator.notNull("newText", newText);

        return value.replace(oldText, newText);
    }

    /**
     * The values in order, joined by the separator.
     */
    public static String toListString(Collection<?> values, String separator)
    {
        Validator.notNull("values", values);
        Validator.notNull("separator", separator);

        StringBuilder result = new StringBuilder();
        for (Object value : values)
        {
            if (result.length() > 0)
                result.append(separator);
            result.append(value);
        }
        return result.toString();
    }
}
