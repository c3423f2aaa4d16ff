package com.dorlera.core.log;

import com.dorlera.util.Validator;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Stand-in for the maker's log library, which cannot be had: while registered, a log4j appender
 * on the root logger hands each event to the dispatcher. Debug events pass only when debug is on.
 */
public class LogInterceptor extends AppenderSkeleton
{
    private final LogDispatcher dispatcher;
    private final boolean debugEnabled;

    public LogInterceptor(LogDispatcher dispatcher, boolean debugEnabled)
    {
        Validator.notNull("dispatcher", dispatcher);
        this.dispatcher = dispatcher;
        this.debugEnabled = debugEnabled;
    }

    public void register()
    {
        Logger.getRootLogger().addAppender(this);
    }

    public void unregister()
    {
        Logger.getRootLogger().removeAppender(this);
    }

    @Override
    protected void append(LoggingEvent event)
    {
        if (this.debugEnabled || event.getLevel().isGreaterOrEqual(Level.INFO))
            this.dispatcher.dispatch(event);
    }

    @Override
    public void close()
    {
        this.closed = true;
    }

    @Override
    public boolean requiresLayout()
    {
        return false;
    }
}
