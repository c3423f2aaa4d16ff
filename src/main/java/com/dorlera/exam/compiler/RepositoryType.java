package com.dorlera.exam.compiler;

/**
 * Where a compiled repository is delivered: at a test center or over the web. The id is the
 * RepositoryType value of the project file.
 */
public enum RepositoryType
{
    CENTER("Center"),
    WEB("Web");

    private final String id;

    private RepositoryType(String id)
    {
        this.id = id;
    }

    public String getID()
    {
        return this.id;
    }

    /**
     * Finds the type by id, ignoring case.
     *
     * @throws  IllegalArgumentException    for an unknown id
     */
    public static RepositoryType fromID(String id)
    {
        for (RepositoryType type : values())
        {
            if (type.id.equalsIgnoreCase(id))
                return type;
        }
        throw new IllegalArgumentException("Unknown repository type: " + id);
    }
}
