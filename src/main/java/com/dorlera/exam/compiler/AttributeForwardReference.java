package com.dorlera.exam.compiler;

import com.dorlera.util.Validator;

import org.jetbrains.annotations.Nullable;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * A forward reference that becomes the value of an attribute of its owner, or is appended to it
 * when the key holds an array.
 */
public class AttributeForwardReference extends ForwardReference
{
    private final AttributeKey key;

    public AttributeForwardReference(final Backend backend, final ContentNode owner, final String referencedIdent,
        final @Nullable NodeType referencedType, final AttributeKey key)
    {
        super(backend, owner, referencedIdent, referencedType);
        Validator.notNull("key", key);
        this.key = key;
    }

    @Override
    protected void resolve(final Backend backend, final ContentNode owner, final ContentNode referencedNode)
    {
        if (key.getValueType().isArray())
        {
            backend.addNodeToNodeArray(owner, key, referencedNode);
        }
        else
        {
            backend.setNodeAttribute(owner, key, referencedNode);
        }
    }
}
