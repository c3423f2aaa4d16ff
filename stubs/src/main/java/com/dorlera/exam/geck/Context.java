// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: holds the constraints the engine works on.
package com.dorlera.exam.geck;

import com.dorlera.util.Validator;

import java.io.InputStream;

/**
 * Holds the constraints (the LOFT XML) the engine works on.
 */
public class Context
{
    private InputStream constraints;

    public void setConstraints(final InputStream constraints)
    {
        Validator.notNull("constraints", constraints);
        this.constraints = constraints;
    }

    public ContextQuery getContextQuery()
    {
        return new ContextQuery(this.constraints);
    }
}
