package com.dorlera.xfile;

import com.dorlera.util.Validator;

/**
 * Stand-in for the maker's exchange file library, which cannot be had: describes a section an
 * exchange file knows. A required section must be in every file read; a section with fields has
 * a field-name header and records of several fields; a count name names the record that holds the
 * number of records.
 */
public class SectionDescriptor
{
    private final String name;
    private final boolean required;
    private final boolean fields;
    private final String countName;

    public SectionDescriptor(String name, boolean required, boolean fields, String countName)
    {
        Validator.notEmpty("name", name);
        this.name = name;
        this.required = required;
        this.fields = fields;
        this.countName = countName;
    }

    public String getName()
    {
        return this.name;
    }

    public boolean isRequired()
    {
        return this.required;
    }

    public boolean hasFields()
    {
        return this.fields;
    }

    public String getCountName()
    {
        return this.countName;
    }
}
