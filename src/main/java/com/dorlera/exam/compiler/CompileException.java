package com.dorlera.exam.compiler;

/**
 * A failure while compiling a source, with the exception that caused it.
 */
public class CompileException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CompileException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
