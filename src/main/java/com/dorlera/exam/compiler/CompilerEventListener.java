package com.dorlera.exam.compiler;

/**
 * Hears when a compile run by Compiler starts, completes or fails.
 */
public interface CompilerEventListener
{
    void compileStarted();

    void compileCompleted();

    /**
     * The compile ran and failed.
     */
    void compileErrored();

    /**
     * The compile could not be run or cleaned up.
     */
    void compileErrored(Exception ex);
}
