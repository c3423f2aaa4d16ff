package com.dorlera.exam.compiler;

import org.jetbrains.annotations.Nullable;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * A forward reference that becomes a child of its owner, at the place among the owner's children
 * where it was declared.
 */
public class ChildForwardReference extends ForwardReference
{
    private int childIndex;

    public ChildForwardReference(final Backend backend, final ContentNode owner, final String referencedIdent,
        final @Nullable NodeType referencedType)
    {
        super(backend, owner, referencedIdent, referencedType);
        this.childIndex = owner.childCount();
    }

    /**
     * A reference declared before this one on the same owner was inserted before it.
     */
    void shift()
    {
        childIndex++;
    }

    @Override
    protected void resolve(final Backend backend, final ContentNode owner, final ContentNode referencedNode)
    {
        backend.acceptChild(owner, referencedNode, Math.min(childIndex, owner.childCount()));
    }
}
