package com.dorlera.core.log;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Stand-in for the maker's log library, which cannot be had: hears log events handed on by a
 * LogDispatcher.
 */
public interface LogListener
{
    void logEvent(LoggingEvent event);
}
