// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: a message about the constraints read.
package com.dorlera.exam.geck.message;

import com.dorlera.util.Validator;

/**
 * A message about the constraints, with its priority.
 */
public class ParseMessage
{
    private final Priority priority;
    private final String text;

    public ParseMessage(final Priority priority, final String text)
    {
        Validator.notNull("priority", priority);
        Validator.notNull("text", text);
        this.priority = priority;
        this.text = text;
    }

    public Priority getPriority()
    {
        return this.priority;
    }

    public String getText()
    {
        return this.text;
    }
}
