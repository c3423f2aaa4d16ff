package com.dorlera.exam.compiler;

/**
 * What element handlers report their findings through.
 */
public interface Logger
{
    void error(String message);

    void error(Throwable ex);

    void warning(String message);

    void note(String message);
}
