package com.dorlera.exam.compiler;

/**
 * Receives each message of a compile (see CompileResults.addMessageHandler).
 */
public interface CompileMessageHandler
{
    void handle(CompileMessage message);
}
