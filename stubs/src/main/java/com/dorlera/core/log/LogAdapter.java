package com.dorlera.core.log;

import com.dorlera.util.Validator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.spi.Filter;

/**
 * Stand-in for the maker's log library, which cannot be had: sets up log4j 1.2 for a compile. The
 * appenders it adds to the root logger write each line as "LEVEL - message"; reset removes them
 * and puts the root level back.
 */
public final class LogAdapter
{
    private static final List<Appender> APPENDERS = new ArrayList<Appender>();
    private static boolean debugEnabled;
    private static Level savedLevel;

    private LogAdapter()
    {
    }

    /**
     * Writes the log to the file, replacing what it held.
     */
    public static synchronized void addFileAppender(File file) throws IOException
    {
        Validator.notNull("file", file);
        add(new FileAppender(new SimpleLayout(), file.getPath(), false));
    }

    public static synchronized void addConsoleAppender()
    {
        add(new ConsoleAppender(new SimpleLayout(), ConsoleAppender.SYSTEM_OUT));
    }

    private static void add(Appender appender)
    {
        // The root level is set too, so the compile's info lines reach the appenders whatever
        // log4j was configured with.
        setRootLevel();
        APPENDERS.add(appender);
        Logger.getRootLogger().addAppender(appender);
    }

    /**
     * Adds the filter to the appenders added here.
     */
    public static synchronized void addFilter(Filter filter)
    {
        Validator.notNull("filter", filter);
        for (Appender appender : APPENDERS)
            appender.addFilter(filter);
    }

    public static synchronized boolean isDebugEnabled()
    {
        return debugEnabled;
    }

    public static synchronized void setDebugEnabled(boolean enabled)
    {
        debugEnabled = enabled;
        setRootLevel();
    }

    private static void setRootLevel()
    {
        if (savedLevel == null)
            savedLevel = Logger.getRootLogger().getLevel();
        Logger.getRootLogger().setLevel(debugEnabled ? Level.DEBUG : Level.INFO);
    }

    /**
     * Removes and closes the appenders added here, turns debug off and restores the root level.
     */
    public static synchronized void reset()
    {
        for (Appender appender : APPENDERS)
        {
            Logger.getRootLogger().removeAppender(appender);
            appender.close();
        }
        APPENDERS.clear();
        debugEnabled = false;
        if (savedLevel != null)
        {
            Logger.getRootLogger().setLevel(savedLevel);
            savedLevel = null;
        }
    }
}
