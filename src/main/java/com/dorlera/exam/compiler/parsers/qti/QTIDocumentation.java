package com.dorlera.exam.compiler.parsers.qti;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import vue.exam.core.content.NodeType;

/**
 * What a handler records of itself: the elements it handles, the conditions under which it does,
 * the node types it makes and the defaults of the attributes and character data it reads.
 */
public final class QTIDocumentation
{
    private final Collection<String> elementNames;
    private final List<String> conditions = new ArrayList<String>();
    private final List<NodeType> nodeTypes = new ArrayList<NodeType>();
    private final Map<String, String> defaults = new LinkedHashMap<String, String>();
    private String pcDataDefault;

    public QTIDocumentation(Collection<String> elementNames)
    {
        Validator.notNull("elementNames", elementNames);
        this.elementNames = elementNames;
    }

    public void addCondition(String condition)
    {
        this.conditions.add(condition);
    }

    public void addNodeType(NodeType nodeType)
    {
        if (nodeType != null && !this.nodeTypes.contains(nodeType))
        {
            this.nodeTypes.add(nodeType);
        }
    }

    /**
     * Records the attribute's default value, with an optional note on it.
     */
    public void setDefault(String attributeName, String value, @Nullable String note)
    {
        this.defaults.put(attributeName, note == null ? value : value + " (" + note + ")");
    }

    /**
     * Records the default of the element's character data, with a note on it ("" for none).
     */
    public void setPCDataDefault(String note, String value)
    {
        this.pcDataDefault = note.isEmpty() ? value : value + " (" + note + ")";
    }
}
