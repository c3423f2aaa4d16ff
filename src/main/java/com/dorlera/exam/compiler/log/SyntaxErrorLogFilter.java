package com.dorlera.exam.compiler.log;

import org.apache.log4j.Level;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Installed on the compile log at the first syntax error of a compile: from then on ERROR lines,
 * mostly follow-on errors of the malformed source, are left out of the log. Syntax errors
 * (Backend.SYNTAX_ERROR), fatals, warnings and notes still pass.
 */
public final class SyntaxErrorLogFilter extends Filter
{
    @Override
    public int decide(final LoggingEvent event)
    {
        return Level.ERROR.equals(event.getLevel()) ? DENY : NEUTRAL;
    }
}
