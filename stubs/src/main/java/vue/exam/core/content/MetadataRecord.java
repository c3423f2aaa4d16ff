/*
 * Stand-in for the exam driver's content model, which cannot be had: a metadata record of a
 * repository, with a name, a MetadataType, a subtype (a custom record's value) and named values.
 * Records are equal by name and type.
 */
package vue.exam.core.content;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MetadataRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final MetadataType type;
    private final String subtype;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public MetadataRecord(final String name, final MetadataType type, final String subtype)
    {
        if (name == null || type == null)
        {
            throw new IllegalArgumentException("Null: name or type");
        }
        this.name = name;
        this.type = type;
        this.subtype = subtype;
    }

    /** A record of a compiled source file, named by its path, with its modification date. */
    public static MetadataRecord makeSourceRecord(final File file)
    {
        final MetadataRecord record = new MetadataRecord(file.getPath(), MetadataType.SOURCE, "");
        record.putValue("LastModified", new Date(file.lastModified()));
        return record;
    }

    public static MetadataRecord makeStoreRecord()
    {
        return new MetadataRecord("Store", MetadataType.STORE, "");
    }

    public static MetadataRecord makeCompileDateRecord()
    {
        final MetadataRecord record = new MetadataRecord("CompileDate", MetadataType.COMPILE_DATE, "");
        record.putValue("Date", new Date());
        return record;
    }

    public static MetadataRecord makeCompilerVersionRecord(final String version)
    {
        final MetadataRecord record = new MetadataRecord("CompilerVersion", MetadataType.COMPILER_VERSION, "");
        record.putValue("Version", version);
        return record;
    }

    /** A record of the project's [Metadata] section; the value is its subtype. */
    public static MetadataRecord makeCustomRecord(final String name, final String value)
    {
        return new MetadataRecord(name, MetadataType.CUSTOM, value);
    }

    /** Sets a named value; it must be Serializable to be stored. */
    public void putValue(final String key, final Object value)
    {
        values.put(key, value);
    }

    public Object getValue(final String key)
    {
        return values.get(key);
    }

    public String getName()
    {
        return name;
    }

    public MetadataType getType()
    {
        return type;
    }

    public String getSubtype()
    {
        return subtype;
    }

    @Override
    public boolean equals(final Object other)
    {
        return other instanceof MetadataRecord && name.equals(((MetadataRecord) other).name)
            && type == ((MetadataRecord) other).type;
    }

    @Override
    public int hashCode()
    {
        return name.hashCode() * 31 + type.hashCode();
    }
}
