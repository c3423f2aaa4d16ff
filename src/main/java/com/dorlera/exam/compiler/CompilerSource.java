package com.dorlera.exam.compiler;

import com.dorlera.util.Validator;

import java.io.File;

/**
 * A source file of a compiler project with its encoding and source language (QTI or XQTI). Two
 * sources are equal when they name the same file.
 */
public final class CompilerSource
{
    private final File file;
    private final String encoding;
    private final String language;

    public CompilerSource(File file, String encoding, String language)
    {
        Validator.notNull("file", file);
        Validator.notNull("encoding", encoding);
        Validator.notNull("language", language);
        this.file = file;
        this.encoding = encoding;
        this.language = language;
    }

    public File getFile()
    {
        return this.file;
    }

    public String getEncoding()
    {
        return this.encoding;
    }

    public String getLanguage()
    {
        return this.language;
    }

    @Override
    public boolean equals(Object other)
    {
        return (other instanceof CompilerSource) && this.file.equals(((CompilerSource) other).file);
    }

    @Override
    public int hashCode()
    {
        return this.file.hashCode();
    }

    @Override
    public String toString()
    {
        return this.file.getPath();
    }
}
