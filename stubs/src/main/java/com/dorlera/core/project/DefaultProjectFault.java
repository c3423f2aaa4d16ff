package com.dorlera.core.project;

import com.dorlera.util.Validator;

/**
 * Stand-in for the maker's project library, which cannot be had: a ProjectFault holding its flag
 * and message.
 */
public class DefaultProjectFault implements ProjectFault
{
    private final boolean error;
    private final String message;

    public DefaultProjectFault(boolean error, String message)
    {
        Validator.notNull("message", message);
        this.error = error;
        this.message = message;
    }

    @Override
    public boolean isError()
    {
        return this.error;
    }

    @Override
    public String getMessage()
    {
        return this.message;
    }
}
