package com.dorlera.exam.compiler.parsers.qti;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.xml.Element;

/**
 * Turns one kind of element into content: open is called when the element starts (its attributes
 * known), close when it ends (its character data known).
 */
public interface QTIElementHandler
{
    boolean canHandle(Element element);

    void open(Element element, QTIParserContext context, Logger logger);

    void close(Element element, QTIParserContext context, Logger logger);

    /**
     * Handlers that take precedence for the elements inside this handler's element, null for none.
     */
    QTIElementHandlerFactory getScopedFactory();
}
