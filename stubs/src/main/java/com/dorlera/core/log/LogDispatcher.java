package com.dorlera.core.log;

import com.dorlera.util.Validator;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Stand-in for the maker's log library, which cannot be had: keeps log listeners and hands each
 * log event to them in the order they were added. A listener added twice is kept once.
 */
public class LogDispatcher
{
    private final CopyOnWriteArrayList<LogListener> listeners = new CopyOnWriteArrayList<LogListener>();

    public void addListener(LogListener listener)
    {
        Validator.notNull("listener", listener);
        this.listeners.addIfAbsent(listener);
    }

    public void removeListener(LogListener listener)
    {
        this.listeners.remove(listener);
    }

    public void dispatch(LoggingEvent event)
    {
        Validator.notNull("event", event);
        for (LogListener listener : this.listeners)
            listener.logEvent(event);
    }
}
