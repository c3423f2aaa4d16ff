/*
 * Stand-in for the exam driver's content model, which cannot be had: the key a store gives content
 * it holds; for content held in another repository file, it names that file too.
 */
package vue.exam.core.content;

import java.io.Serializable;

public final class ContentKey implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final long id;
    private final NodeType type;
    private final String name;
    private final String repository;

    ContentKey(final long id, final NodeType type, final String name, final String repository)
    {
        this.id = id;
        this.type = type;
        this.name = name;
        this.repository = repository;
    }

    NodeType getType()
    {
        return type;
    }

    String getName()
    {
        return name;
    }

    /** The repository file holding the content, or null for the store's own content. */
    String getRepository()
    {
        return repository;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (!(other instanceof ContentKey))
        {
            return false;
        }
        final ContentKey key = (ContentKey) other;
        return id == key.id && (repository == null ? key.repository == null : repository.equals(key.repository));
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(id);
    }

    @Override
    public String toString()
    {
        return type + ":" + (name == null ? "#" + id : name) + (repository == null ? "" : "@" + repository);
    }
}
