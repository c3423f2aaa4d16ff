package com.dorlera.exam.compiler.parsers.qti;

import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.util.ElementHandlerRegistry;
import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives the handlers for an element name: those of the scoped factories registered while their
 * element is open (the latest first), then its own. A handler listed under {@link #ANY_ELEMENT}
 * is offered for every name.
 */
public class QTIElementHandlerFactory
{
    public static final String ANY_ELEMENT = "*";

    private final Map<String, List<QTIElementHandler>> nameToHandlers = new HashMap<String, List<QTIElementHandler>>();

    /**
     * Each handler is listed under each of its element names, in the given order.
     */
    public QTIElementHandlerFactory(List<BaseQTIHandler> handlers)
    {
        Validator.notNull("handlers", handlers);
        for (BaseQTIHandler handler : handlers)
        {
            for (String name : handler.getElementNames())
            {
                List<QTIElementHandler> list = this.nameToHandlers.get(name);
                if (list == null)
                {
                    list = new ArrayList<QTIElementHandler>(1);
                    this.nameToHandlers.put(name, list);
                }
                list.add(handler);
            }
        }
    }

    /**
     * The candidate handlers for the element name, empty when there are none.
     */
    public Collection<QTIElementHandler> getElementHandlers(String qName)
    {
        final List<QTIElementHandler> result = new ArrayList<QTIElementHandler>();
        for (QTIElementHandlerFactory scoped : ElementHandlerRegistry.getScopedFactories())
        {
            if (scoped != this)
            {
                result.addAll(scoped.getOwnHandlers(qName));
            }
        }
        result.addAll(getOwnHandlers(qName));
        return result;
    }

    private List<QTIElementHandler> getOwnHandlers(String qName)
    {
        final List<QTIElementHandler> result = new ArrayList<QTIElementHandler>(
                getList(qName));
        result.addAll(getList(ANY_ELEMENT));
        return result;
    }

    private List<QTIElementHandler> getList(String name)
    {
        final List<QTIElementHandler> list = this.nameToHandlers.get(name);
        return list == null ? Collections.<QTIElementHandler>emptyList() : list;
    }

    /**
     * Puts the scoped factory's handlers before all others until it is deregistered.
     */
    public void registerScopedFactory(QTIElementHandlerFactory scopedFactory)
    {
        Validator.notNull("scopedFactory", scopedFactory);
        ElementHandlerRegistry.register(scopedFactory);
    }

    /**
     * Withdraws a scoped factory; null (an element without one) does nothing.
     */
    public void deregisterScopedFactory(QTIElementHandlerFactory scopedFactory)
    {
        if (scopedFactory != null)
        {
            ElementHandlerRegistry.deregister(scopedFactory);
        }
    }
}
