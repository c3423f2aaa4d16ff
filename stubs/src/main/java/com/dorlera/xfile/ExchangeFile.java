package com.dorlera.xfile;

import com.dorlera.util.Validator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the maker's exchange file library, which cannot be had: an INI-like text file. The
 * first line is the signature and its version ("comp-projectfile 1"); then come [Name] sections,
 * each with its count record where its descriptor names one, its "Fields=" header where it has
 * fields, and its name=value records. Field values are separated by commas; a value holding a
 * comma or a quote is quoted, with quotes doubled. Blank lines are skipped. Sections the
 * descriptors do not name are kept as plain records and written back.
 */
public class ExchangeFile
{
    /**
     * The name and version the first line of the file must hold.
     */
    public static final class Signature
    {
        private final String name;
        private int version;

        private Signature(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return this.name;
        }

        public int getVersion()
        {
            return this.version;
        }

        public void setVersion(int version)
        {
            this.version = version;
        }

        @Override
        public String toString()
        {
            return this.name + ' ' + this.version;
        }
    }

    private final String description;
    private final Signature signature;
    private final SectionDescriptor[] descriptors;
    /** Sections in file order, by lower-case name. */
    private final Map<String, ExchangeFileSection> sections = new LinkedHashMap<String, ExchangeFileSection>();

    public ExchangeFile(String description, String signature, SectionDescriptor[] descriptors)
    {
        Validator.notNull("description", description);
        Validator.notEmpty("signature", signature);
        Validator.notNull("descriptors", descriptors);
        this.description = description;
        this.signature = new Signature(signature);
        this.descriptors = descriptors.clone();
    }

    public Signature getSignature()
    {
        return this.signature;
    }

    private static String key(String name)
    {
        return name.toLowerCase(Locale.ROOT);
    }

    private SectionDescriptor findDescriptor(String name)
    {
        for (SectionDescriptor descriptor : this.descriptors)
        {
            if (descriptor.getName().equalsIgnoreCase(name))
                return descriptor;
        }
        return null;
    }

    /**
     * The named section, ignoring case, or null when the file has none.
     */
    public ExchangeFileSection getSection(String name) throws ExchangeFileException
    {
        Validator.notNull("name", name);
        return this.sections.get(key(name));
    }

    /**
     * Adds the section, or replaces the one of the same name in its place.
     */
    public void putSection(ExchangeFileSection section)
    {
        Validator.notNull("section", section);
        if (section.getFile() != this)
            throw new IllegalArgumentException("Section of another file: " + section.getName());
        this.sections.put(key(section.getName()), section);
    }

    /**
     * Removes the section; null does nothing.
     */
    public void removeSection(ExchangeFileSection section)
    {
        if (section != null)
            this.sections.remove(key(section.getName()));
    }

    /**
     * Replaces the sections with those the reader holds. The reader is not closed.
     */
    public void read(BufferedReader reader) throws IOException, ExchangeFileException
    {
        Validator.notNull("reader", reader);

        this.sections.clear();
        int lineNumber = 1;
        String line = reader.readLine();
        for (; line != null && line.trim().length() == 0; lineNumber++)
            line = reader.readLine();
        if (line == null || !line.trim().equals(this.signature.toString()))
            throw new ExchangeFileException("The file is not a " + this.description + ": its signature is '"
                                            + (line == null ? "" : line.trim()) + "' instead of '"
                                            + this.signature + "'.");

        ExchangeFileSection section = null;
        String count = null;
        while ((line = reader.readLine()) != null)
        {
            lineNumber++;
            if (line.trim().length() == 0)
                continue;

            if (line.startsWith("[") && line.trim().endsWith("]"))
            {
                checkCount(section, count);
                count = null;
                String name = line.trim();
                name = name.substring(1, name.length() - 1);
                if (name.length() == 0 || this.sections.containsKey(key(name)))
                    throw new ExchangeFileException("Line " + lineNumber + ": the section [" + name
                                                    + "] is empty-named or appears twice.");
                SectionDescriptor descriptor = findDescriptor(name);
                section = new ExchangeFileSection(this, name, descriptor == null ? null : descriptor.getCountName(),
                                                  descriptor != null && descriptor.hasFields() ? new String[0] : null);
                this.sections.put(key(name), section);
                continue;
            }

            int equals = line.indexOf('=');
            if (equals < 0 || section == null)
                throw new ExchangeFileException("Line " + lineNumber + " is not a record: " + line);

            String name = line.substring(0, equals);
            String value = line.substring(equals + 1);
            if (count == null && name.equalsIgnoreCase(section.getCountName()))
                count = value;
            else if (section.getFieldNames() == null)
                section.addRecord(new ExchangeFileRecord(name, new String[] { value }));
            else if (section.getFieldNames().length == 0 && name.equalsIgnoreCase(ExchangeFileSection.FIELDS_RECORD))
                section.setFieldNames(splitFields(value, lineNumber));
            else
                section.addRecord(new ExchangeFileRecord(name, splitFields(value, lineNumber)));
        }
        checkCount(section, count);

        for (SectionDescriptor descriptor : this.descriptors)
        {
            if (descriptor.isRequired() && !this.sections.containsKey(key(descriptor.getName())))
                throw new ExchangeFileException("The required section [" + descriptor.getName() + "] is missing.");
        }
    }

    private static void checkCount(ExchangeFileSection section, String count) throws ExchangeFileException
    {
        if (count != null && !count.trim().equals(Integer.toString(section.getRecordCount())))
            throw new ExchangeFileException("The " + section.getCountName() + " record of the [" + section.getName()
                                            + "] section is " + count + ", but the section holds "
                                            + section.getRecordCount() + " records.");
    }

    /**
     * Writes the signature and every section. The writer is flushed, not closed.
     */
    public void write(BufferedWriter writer) throws IOException
    {
        Validator.notNull("writer", writer);

        writer.write(this.signature.toString());
        writer.newLine();
        for (ExchangeFileSection section : this.sections.values())
        {
            writer.newLine();
            writer.write("[" + section.getName() + "]");
            writer.newLine();
            if (section.getCountName() != null)
            {
                writer.write(section.getCountName() + "=" + section.getRecordCount());
                writer.newLine();
            }
            String[] fieldNames = section.getFieldNames();
            if (fieldNames != null && fieldNames.length > 0)
            {
                writer.write(ExchangeFileSection.FIELDS_RECORD + "=" + joinFields(fieldNames));
                writer.newLine();
            }
            Iterator<ExchangeFileRecord> records = section.getRecords();
            while (records.hasNext())
            {
                ExchangeFileRecord record = records.next();
                String[] fields = record.getFields();
                writer.write(record.getName() + "=" + (fieldNames == null ? fields[0] : joinFields(fields)));
                writer.newLine();
            }
        }
        writer.flush();
    }

    private static String joinFields(String[] fields)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < fields.length; i++)
        {
            if (i > 0)
                result.append(',');
            if (fields[i].indexOf(',') >= 0 || fields[i].indexOf('"') >= 0)
                result.append('"').append(fields[i].replace("\"", "\"\"")).append('"');
            else
                result.append(fields[i]);
        }
        return result.toString();
    }

    private static String[] splitFields(String value, int lineNumber) throws ExchangeFileException
    {
        List<String> fields = new ArrayList<String>();
        int i = 0;
        while (true)
        {
            StringBuilder field = new StringBuilder();
            if (i < value.length() && value.charAt(i) == '"')
            {
                i++;
                while (true)
                {
                    if (i >= value.length())
                        throw new ExchangeFileException("Line " + lineNumber + " has an unclosed quote: " + value);
                    char c = value.charAt(i++);
                    if (c != '"')
                        field.append(c);
                    else if (i < value.length() && value.charAt(i) == '"')
                        field.append(value.charAt(i++));
                    else
                        break;
                }
                if (i < value.length() && value.charAt(i) != ',')
                    throw new ExchangeFileException("Line " + lineNumber + " has text after a quoted field: " + value);
            }
            else
            {
                while (i < value.length() && value.charAt(i) != ',')
                    field.append(value.charAt(i++));
            }
            fields.add(field.toString());
            if (i >= value.length())
                return fields.toArray(new String[fields.size()]);
            i++;
        }
    }
}
