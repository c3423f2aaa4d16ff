// Stand-in for the maker's exam component library, which cannot be had: the version of an exam component.
package com.dorlera.exam.core.module;

import com.dorlera.util.Validator;

/**
 * A component version: one to three whole numbers separated by dots, missing ones being 0.
 */
public class ComponentVersion
{
    private final int[] parts = new int[3];

    /**
     * @throws IllegalArgumentException if the text is not such a version
     */
    public ComponentVersion(final String text)
    {
        Validator.notNull("text", text);
        final String[] numbers = text.trim().split("\\.", -1);
        if (numbers.length > this.parts.length)
        {
            throw new IllegalArgumentException("Not a component version: " + text);
        }
        for (int i = 0; i < numbers.length; i++)
        {
            if (!numbers[i].matches("[0-9]{1,9}"))
            {
                throw new IllegalArgumentException("Not a component version: " + text);
            }
            this.parts[i] = Integer.parseInt(numbers[i]);
        }
    }

    /** The version as major.minor.patch, e.g. "1.2.0" for "1.2". */
    public String toCanonicalString()
    {
        return this.parts[0] + "." + this.parts[1] + "." + this.parts[2];
    }

    @Override
    public String toString()
    {
        return toCanonicalString();
    }
}
