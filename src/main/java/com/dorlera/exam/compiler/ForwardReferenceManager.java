package com.dorlera.exam.compiler;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import vue.exam.core.content.ContentNode;

/**
 * Keeps the forward references of a compile, in the order they were made, until they are
 * resolved; those left at the end are the unresolved ones.
 */
public final class ForwardReferenceManager
{
    private final List<ForwardReference> pending = new ArrayList<ForwardReference>();

    public ForwardReferenceManager(final CompileResults results)
    {
        Validator.notNull("results", results);
    }

    public void add(final ForwardReference reference)
    {
        Validator.notNull("reference", reference);
        pending.add(reference);
    }

    public boolean hasUnresolvedReferences()
    {
        return !pending.isEmpty();
    }

    /**
     * Whether the named content still has references waiting to be resolved.
     */
    public boolean ownsReferences(@Nullable final String ownerIdent)
    {
        for (final ForwardReference reference : pending)
        {
            if (reference.getOwnerIdent().equals(ownerIdent))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The pending references to the named content (a copy).
     */
    public Collection<ForwardReference> getForwardReferences(final String referencedIdent)
    {
        final Collection<ForwardReference> result = new ArrayList<ForwardReference>();
        for (final ForwardReference reference : pending)
        {
            if (reference.getReferencedIdent().equals(referencedIdent))
            {
                result.add(reference);
            }
        }
        return result;
    }

    /**
     * The pending references, each with its source file and line.
     */
    public Collection<ForwardReference> getUnresolvedReferences()
    {
        return new ArrayList<ForwardReference>(pending);
    }

    /**
     * Applies a pending reference to its owner and drops it from the pending ones. A child reference
     * declared later on the same owner then moves one place on.
     */
    public void resolve(final ForwardReference reference, final ContentNode owner, final ContentNode referencedNode,
        final Backend backend)
    {
        Validator.notNull("reference", reference);
        Validator.notNull("referencedNode", referencedNode);
        if (!pending.contains(reference))
        {
            return;
        }
        reference.resolve(backend, owner, referencedNode);
        final int index = pending.indexOf(reference);
        if (index < 0)
        {
            return;
        }
        pending.remove(index);
        if (reference instanceof ChildForwardReference)
        {
            for (final ForwardReference later : pending.subList(index, pending.size()))
            {
                if (later instanceof ChildForwardReference && later.getOwnerIdent().equals(reference.getOwnerIdent()))
                {
                    ((ChildForwardReference) later).shift();
                }
            }
        }
    }
}
