package com.dorlera.exam.compiler;

import com.dorlera.util.Validator;

import org.jetbrains.annotations.Nullable;

/**
 * One message of a compile, as handed to a CompileMessageHandler.
 */
public final class CompileMessage
{
    public enum CompileMessageType
    {
        ERROR, FATAL, NOTE, SYNTAX, WARNING
    }

    private final CompileMessageType type;
    private final String message;
    private final @Nullable SourceFile sourceFile;

    /**
     * @param sourceFile - the source file being compiled, or null outside a source file.
     */
    public CompileMessage(final CompileMessageType type, final String message, final @Nullable SourceFile sourceFile)
    {
        Validator.notNull("type", type);
        this.type = type;
        this.message = message;
        this.sourceFile = sourceFile;
    }

    public CompileMessageType getType()
    {
        return type;
    }

    public String getMessage()
    {
        return message;
    }

    public @Nullable SourceFile getSourceFile()
    {
        return sourceFile;
    }
}
