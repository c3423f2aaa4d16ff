// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: makes the engine's contexts.
package com.dorlera.exam.geck;

/** Makes engine contexts. */
public final class ContextFactory
{
    private ContextFactory()
    {
    }

    /** A context for checking constraints at compile time. */
    public static Context makeCompilerContext()
    {
        return new Context();
    }
}
