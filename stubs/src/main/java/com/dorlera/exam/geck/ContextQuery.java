// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: gives the tools that work on a context's constraints.
package com.dorlera.exam.geck;

import com.dorlera.exam.geck.validation.ConstraintValidator;

import java.io.InputStream;

/**
 * Gives the tools that work on the constraints of a context.
 */
public class ContextQuery
{
    private final InputStream constraints;

    ContextQuery(final InputStream constraints)
    {
        this.constraints = constraints;
    }

    /** A validator of the constraints the context held when this query was made. */
    public ConstraintValidator getValidator()
    {
        return new ConstraintValidator(this.constraints);
    }
}
