package com.dorlera.exam.compiler.parsers.xml;

import com.dorlera.util.Validator;

import java.util.HashMap;
import java.util.Map;

/**
 * One element of a parsed document: its names, its attributes, the character data read inside
 * it and where it starts. Elements are equal only to themselves, so each open element is its own
 * map key.
 */
public final class Element
{
    private final String uri;
    private final String localName;
    private final String qualifiedName;
    private final Map<String, String> attributes;
    private final StringBuilder pcData = new StringBuilder();
    private boolean inCDATA;
    private final int column;
    private final int line;

    public Element(String uri, String localName, String qualifiedName, Map<String, String> attributes,
            int column, int line)
    {
        Validator.notEmpty("qualifiedName", qualifiedName);
        Validator.notNull("attributes", attributes);

        this.uri = uri;
        this.localName = localName;
        this.qualifiedName = qualifiedName;
        this.attributes = attributes;
        this.column = column;
        this.line = line;
    }

    public String getUri()
    {
        return this.uri;
    }

    public String getLocalName()
    {
        return this.localName;
    }

    public String getQualifiedName()
    {
        return this.qualifiedName;
    }

    /**
     * The attributes by qualified name, in a map of the caller's own: a handler may take values
     * out of it, and the element keeps all its attributes.
     */
    public Map<String, String> getAttributes()
    {
        return new HashMap<String, String>(this.attributes);
    }

    /**
     * The value of the named attribute, null when the element does not have it.
     */
    public String getAttributeValue(String name)
    {
        return this.attributes.get(name);
    }

    public void appendPCData(String chunk)
    {
        this.pcData.append(chunk);
    }

    /**
     * All character data read inside the element so far, "" when there is none.
     */
    public String getPCData()
    {
        return this.pcData.toString();
    }

    public boolean isInCDATA()
    {
        return this.inCDATA;
    }

    public void setInCDATA(boolean inCDATA)
    {
        this.inCDATA = inCDATA;
    }

    public int getColumn()
    {
        return this.column;
    }

    public int getLine()
    {
        return this.line;
    }

    @Override
    public String toString()
    {
        return this.qualifiedName;
    }
}
