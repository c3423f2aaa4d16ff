package com.dorlera.exam.compiler;

import com.dorlera.util.Validator;

import java.io.File;

/**
 * A record of a compiler project's Search section: an external repository file of the given
 * object type ("Exam"). Equal when type and file are.
 */
public final class CompilerSearch
{
    private final String type;
    private final File value;

    public CompilerSearch(String type, File value)
    {
        Validator.notEmpty("type", type);
        Validator.notNull("value", value);
        this.type = type;
        this.value = value;
    }

    public String getType()
    {
        return this.type;
    }

    public File getValue()
    {
        return this.value;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof CompilerSearch))
            return false;
        CompilerSearch search = (CompilerSearch) other;
        return this.type.equals(search.type) && this.value.equals(search.value);
    }

    @Override
    public int hashCode()
    {
        return this.type.hashCode() * 31 + this.value.hashCode();
    }

    @Override
    public String toString()
    {
        return this.type + ": " + this.value.getPath();
    }
}
