package com.dorlera.exam.compiler.spi;

import com.dorlera.exam.compiler.Backend;
import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

/**
 * A Logger that reports through the backend, so messages are counted in the compile results
 * and carry the current source location.
 */
public final class BackendLogger implements Logger
{
    private final Backend backend;

    public BackendLogger(final Backend backend)
    {
        Validator.notNull("backend", backend);
        this.backend = backend;
    }

    @Override
    public void error(final String message)
    {
        backend.error(message);
    }

    @Override
    public void error(final Throwable ex)
    {
        backend.error(ex);
    }

    @Override
    public void warning(final String message)
    {
        backend.warning(message);
    }

    @Override
    public void note(final String message)
    {
        backend.note(message);
    }
}
