package com.dorlera.exam.compiler;

import com.dorlera.util.Validator;

import org.jetbrains.annotations.Nullable;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * A reference from named content (the owner) to content not compiled yet. It is kept by the
 * ForwardReferenceManager and applied to the owner once the referenced content is written.
 */
public abstract class ForwardReference
{
    private final String ownerIdent;
    private final String referencedIdent;
    private final @Nullable NodeType referencedType;
    private String sourceFileName;
    private int sourceLine;
    private int sourceColumn;

    /**
     * @param owner - the named node that refers; it gets the reference once resolved.
     * @param referencedType - the type of the referenced content, or null when the content tree
     * is to tell it.
     */
    protected ForwardReference(final Backend backend, final ContentNode owner, final String referencedIdent,
        final @Nullable NodeType referencedType)
    {
        Validator.notNull("backend", backend);
        Validator.notNull("owner", owner);
        Validator.notEmpty("owner name", owner.getContentName());
        Validator.notEmpty("referencedIdent", referencedIdent);
        this.ownerIdent = owner.getContentName();
        this.referencedIdent = referencedIdent;
        this.referencedType = referencedType;
    }

    /**
     * Applies the reference to the owner, as read from the store; the caller writes the owner.
     */
    protected abstract void resolve(Backend backend, ContentNode owner, ContentNode referencedNode);

    public String getOwnerIdent()
    {
        return ownerIdent;
    }

    public String getReferencedIdent()
    {
        return referencedIdent;
    }

    public @Nullable NodeType getReferencedType()
    {
        return referencedType;
    }

    public void setSourceFileName(final String sourceFileName)
    {
        this.sourceFileName = sourceFileName;
    }

    public void setSourceLine(final int sourceLine)
    {
        this.sourceLine = sourceLine;
    }

    public void setSourceColumn(final int sourceColumn)
    {
        this.sourceColumn = sourceColumn;
    }

    /**
     * Where the reference was made, e.g. "[file: a.xml line: 12 column: 30]".
     */
    public String getSourceLocation()
    {
        return "[file: " + sourceFileName + " line: " + sourceLine + " column: " + sourceColumn + ']';
    }

    @Override
    public String toString()
    {
        return (referencedType == null ? "" : referencedType.getLabel() + ' ') + '\'' + referencedIdent
               + "' referred to by '" + ownerIdent + "' " + getSourceLocation();
    }
}
