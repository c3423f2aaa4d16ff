// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: the weight of an engine message.
package com.dorlera.exam.geck.message;

/** The weight of a message; asInt grows from INFO to WARNING to ERROR. */
public enum Priority
{
    INFO(1), WARNING(2), ERROR(3);

    private final int value;

    Priority(final int value)
    {
        this.value = value;
    }

    public int asInt()
    {
        return this.value;
    }
}
