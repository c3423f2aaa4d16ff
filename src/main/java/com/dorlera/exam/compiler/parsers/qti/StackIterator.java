package com.dorlera.exam.compiler.parsers.qti;

import com.dorlera.util.Validator;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Walks a stack (a list whose last entry is the top) from the top down or from the bottom up.
 * Removal is not supported.
 */
final class StackIterator<T> implements Iterator<T>
{
    private final ListIterator<T> iterator;
    private final boolean topDown;

    StackIterator(List<T> stack, QTIParserContext.TraversalDirection direction)
    {
        Validator.notNull("stack", stack);
        Validator.notNull("direction", direction);

        this.topDown = direction == QTIParserContext.TraversalDirection.TOP_DOWN;
        this.iterator = stack.listIterator(this.topDown ? stack.size() : 0);
    }

    @Override
    public boolean hasNext()
    {
        return this.topDown ? this.iterator.hasPrevious() : this.iterator.hasNext();
    }

    @Override
    public T next()
    {
        return this.topDown ? this.iterator.previous() : this.iterator.next();
    }
}
