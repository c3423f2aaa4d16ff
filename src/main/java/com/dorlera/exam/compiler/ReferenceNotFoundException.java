package com.dorlera.exam.compiler;

/**
 * Content referred to by name is not (yet) in the store or in an object bank.
 */
public class ReferenceNotFoundException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ReferenceNotFoundException(final String message)
    {
        super(message);
    }

    public ReferenceNotFoundException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
