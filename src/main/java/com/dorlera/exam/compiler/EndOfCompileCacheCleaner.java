package com.dorlera.exam.compiler;

import com.dorlera.exam.compiler.parsers.qti.util.ElementHandlerRegistry;

/**
 * The shared listener that clears the static caches a compile fills (the element handler
 * registry) when the compile ends, so they hold nothing between compiles.
 */
public final class EndOfCompileCacheCleaner implements CompilerEventListener
{
    private static final EndOfCompileCacheCleaner INSTANCE = new EndOfCompileCacheCleaner();

    private EndOfCompileCacheCleaner()
    {
    }

    public static EndOfCompileCacheCleaner getInstance()
    {
        return INSTANCE;
    }

    @Override
    public void compileStarted()
    {
    }

    @Override
    public void compileCompleted()
    {
        clearCaches();
    }

    @Override
    public void compileErrored()
    {
        clearCaches();
    }

    @Override
    public void compileErrored(final Exception ex)
    {
        clearCaches();
    }

    private static void clearCaches()
    {
        ElementHandlerRegistry.clear();
    }
}
