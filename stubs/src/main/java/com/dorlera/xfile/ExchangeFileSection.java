package com.dorlera.xfile;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the maker's exchange file library, which cannot be had: a [Name] section of an
 * exchange file. Records keep their order and may repeat a name; names are matched ignoring case.
 * With field names, each record holds one value per field; without, it holds one value.
 */
public class ExchangeFileSection
{
    /** Name of the record that holds the field names in a section with fields. */
    static final String FIELDS_RECORD = "Fields";

    private final ExchangeFile file;
    private final String name;
    private final String countName;
    private String[] fieldNames;
    private final List<ExchangeFileRecord> records = new ArrayList<ExchangeFileRecord>();

    public ExchangeFileSection(ExchangeFile file, String name, String countName, String[] fieldNames)
    {
        Validator.notNull("file", file);
        Validator.notEmpty("name", name);
        this.file = file;
        this.name = name;
        this.countName = countName;
        this.fieldNames = fieldNames;
    }

    /**
     * Appends a record of one value, or of one value per field where the section has fields. A
     * record the file could not read back the same is refused.
     */
    public void appendRecord(String recordName, String... fields) throws ExchangeFileException
    {
        Validator.notNull("recordName", recordName);
        Validator.notNull("fields", fields);

        if (fields.length != getFieldCount())
            throw new ExchangeFileException("The record " + recordName + " in the [" + this.name + "] section has "
                                            + fields.length + " fields instead of " + getFieldCount() + ".");
        if (recordName.indexOf('=') >= 0 || recordName.startsWith("[") || isReserved(recordName)
                || hasLineBreak(recordName))
            throw new ExchangeFileException("The record name '" + recordName + "' cannot be written in the ["
                                            + this.name + "] section.");
        for (String field : fields)
        {
            if (field == null || hasLineBreak(field))
                throw new ExchangeFileException("The record " + recordName + " in the [" + this.name
                                                + "] section has a null or multi-line value.");
        }

        addRecord(new ExchangeFileRecord(recordName, fields.clone()));
    }

    void addRecord(ExchangeFileRecord record)
    {
        this.records.add(record);
    }

    private static boolean hasLineBreak(String text)
    {
        return text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0;
    }

    /**
     * True for the count and field-name record names, which the file keeps for itself.
     */
    boolean isReserved(String recordName)
    {
        return recordName.equalsIgnoreCase(this.countName)
            || (this.fieldNames != null && recordName.equalsIgnoreCase(FIELDS_RECORD));
    }

    String getCountName()
    {
        return this.countName;
    }

    ExchangeFile getFile()
    {
        return this.file;
    }

    String[] getFieldNames()
    {
        return this.fieldNames;
    }

    void setFieldNames(String[] fieldNames)
    {
        this.fieldNames = fieldNames;
    }

    /**
     * The number of fields of a record: one when the section has no field names.
     */
    public int getFieldCount()
    {
        return this.fieldNames == null ? 1 : this.fieldNames.length;
    }

    /**
     * The index of the named field, ignoring case; negative when the section has no such field.
     */
    public int getFieldIndex(String field)
    {
        Validator.notNull("field", field);

        if (this.fieldNames != null)
        {
            for (int i = 0; i < this.fieldNames.length; i++)
            {
                if (field.equalsIgnoreCase(this.fieldNames[i]))
                    return i;
            }
        }
        return -1;
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * The first record of that name, ignoring case, or null.
     */
    public ExchangeFileRecord getRecord(String recordName)
    {
        Validator.notNull("recordName", recordName);

        for (ExchangeFileRecord record : this.records)
        {
            if (recordName.equalsIgnoreCase(record.getName()))
                return record;
        }
        return null;
    }

    public Iterator<ExchangeFileRecord> getRecords()
    {
        return Collections.unmodifiableList(this.records).iterator();
    }

    int getRecordCount()
    {
        return this.records.size();
    }
}
