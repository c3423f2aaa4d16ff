package com.dorlera.util;

import java.util.Collection;

/**
 * Stand-in for the maker's util library, which cannot be had: argument checks that throw an
 * IllegalArgumentException naming the argument.
 */
public final class Validator
{
    private Validator()
    {
    }

    public static void notNull(String name, Object value)
    {
        if (value == null)
            throw new IllegalArgumentException("Null: " + name);
    }

    public static void notEmpty(String name, String value)
    {
        notNull(name, value);
        if (value.length() == 0)
            throw new IllegalArgumentException("Empty: " + name);
    }

    public static void notEmpty(String name, Collection<?> value)
    {
        notNull(name, value);
        if (value.isEmpty())
            throw new IllegalArgumentException("Empty: " + name);
    }

    public static void notEmpty(String name, Object[] value)
    {
        notNull(name, value);
        if (value.length == 0)
            throw new IllegalArgumentException("Empty: " + name);
    }

    /**
     * The name is the message the caller gives for values that differ.
     */
    public static void isEqual(String name, Object value, Object expected)
    {
        if (value == null ? expected != null : !value.equals(expected))
            throw new IllegalArgumentException(name + ": " + value + " is not " + expected);
    }
}
