/*
 * Stand-in for the exam driver's content model, which cannot be had: a node of exam content, of a
 * NodeType, with a name (null for anonymous content), ordered children and attributes keyed by
 * AttributeKey; or a reference node pointing at stored content by its key.
 */
package vue.exam.core.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentNode implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final NodeType type;
    private final String name;
    private final List<ContentNode> children = new ArrayList<ContentNode>();
    private final Map<Object, Object> attributes = new LinkedHashMap<Object, Object>();
    /** For a reference, the type and name of the content it points to. */
    private final NodeType contentType;
    private final String contentName;
    private ContentKey key;
    private boolean persistent;

    public ContentNode(final NodeType type, final String name)
    {
        this(type, name, type, name);
    }

    private ContentNode(final NodeType type, final String name, final NodeType contentType, final String contentName)
    {
        if (type == null)
        {
            throw new IllegalArgumentException("Null: type");
        }
        this.type = type;
        this.name = name;
        this.contentType = contentType;
        this.contentName = contentName;
    }

    /**
     * A node of type REFERENCE pointing at the stored content of the given type, key and name (the
     * name may be null for anonymous content). The key is held in SYS_NODE_KEY.
     */
    public static ContentNode makeReferenceNode(final NodeType contentType, final ContentKey key, final String contentName)
    {
        if (contentType == null || key == null)
        {
            throw new IllegalArgumentException("Null: contentType or key");
        }
        final ContentNode reference = new ContentNode(NodeType.REFERENCE, null, contentType, contentName);
        reference.setAttribute(AttributeKey.SYS_NODE_KEY, key);
        return reference;
    }

    public NodeType getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    /** The node's own key, set when a store writes it; null before. */
    public ContentKey getKey()
    {
        return key;
    }

    void setKey(final ContentKey key)
    {
        this.key = key;
        this.persistent = true;
    }

    public NodeType getContentType()
    {
        return contentType;
    }

    public String getContentName()
    {
        return contentName;
    }

    /** For a reference, the key of the content it points to; otherwise the node's own key. */
    public ContentKey getContentKey()
    {
        return NodeType.REFERENCE.equals(type) ? (ContentKey) attributes.get(AttributeKey.SYS_NODE_KEY) : key;
    }

    /** True once the node has been written to a store. */
    public boolean isPersistent()
    {
        return persistent;
    }

    public int childCount()
    {
        return children.size();
    }

    public void insertChild(final ContentNode child, final int index)
    {
        if (child == null)
        {
            throw new IllegalArgumentException("Null: child");
        }
        children.add(index, child);
    }

    /** The children in order; the list cannot be changed. */
    public List<ContentNode> getChildren()
    {
        return Collections.unmodifiableList(children);
    }

    /** The node's own value for the key, or null. */
    public Object getLocalAttribute(final AttributeKey key)
    {
        return attributes.get(key);
    }

    /** The node's own value for the key, or else the key's default. */
    public Object getAttribute(final AttributeKey key)
    {
        final Object value = attributes.get(key);
        return value == null ? key.getDefault() : value;
    }

    public void setAttribute(final AttributeKey key, final Object value)
    {
        if (key == null || value == null)
        {
            throw new IllegalArgumentException("Null: key or value");
        }
        attributes.put(key, value);
    }

    public void removeAttribute(final AttributeKey key)
    {
        attributes.remove(key);
    }

    /** The node's own attributes, AttributeKey to value, in the order they were set. */
    public Map<Object, Object> getAttributeMap()
    {
        return attributes;
    }

    @Override
    public String toString()
    {
        return type + ":" + (contentName == null ? "(anonymous)" : contentName);
    }
}
