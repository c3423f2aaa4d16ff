package com.dorlera.exam.compiler.parsers.qti;

import com.dorlera.exam.compiler.Logger;

/**
 * A handler that is told when a child of its element is opened, before the child's handler opens
 * it.
 */
public interface ChildHandlerObserver
{
    void notifyChildOpened(QTIElementHandler childHandler, QTIParserContext context, Logger logger);
}
