package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.parsers.qti.QTIElementHandlerFactory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The scoped handler factories in force: each is registered while the element that brought it is
 * open. It is static, like the parser's handlers, so a compile that stopped inside such an element
 * would leave it registered; the backend clears it before each compile.
 */
public final class ElementHandlerRegistry
{
    private static final Deque<QTIElementHandlerFactory> SCOPED_FACTORIES = new ArrayDeque<QTIElementHandlerFactory>();

    private ElementHandlerRegistry()
    {
    }

    public static synchronized void register(QTIElementHandlerFactory factory)
    {
        SCOPED_FACTORIES.push(factory);
    }

    public static synchronized void deregister(QTIElementHandlerFactory factory)
    {
        SCOPED_FACTORIES.removeFirstOccurrence(factory);
    }

    /**
     * The registered factories, the latest first.
     */
    public static synchronized List<QTIElementHandlerFactory> getScopedFactories()
    {
        return new ArrayList<QTIElementHandlerFactory>(SCOPED_FACTORIES);
    }

    public static synchronized void clear()
    {
        SCOPED_FACTORIES.clear();
    }
}
