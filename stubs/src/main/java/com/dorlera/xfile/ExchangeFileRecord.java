package com.dorlera.xfile;

/**
 * Stand-in for the maker's exchange file library, which cannot be had: one name=value record of a
 * section, its value split into fields where the section has them.
 */
public class ExchangeFileRecord
{
    private final String name;
    private final String[] fields;

    ExchangeFileRecord(String name, String[] fields)
    {
        this.name = name;
        this.fields = fields;
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * Null when the record has no field at the index.
     */
    public String getField(int index)
    {
        return (index >= 0 && index < this.fields.length) ? this.fields[index] : null;
    }

    String[] getFields()
    {
        return this.fields;
    }
}
