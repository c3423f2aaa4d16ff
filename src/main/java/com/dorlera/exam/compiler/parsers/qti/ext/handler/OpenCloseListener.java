package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;

/**
 * Hears every element the parser opens (before its handler opens it) and closes (after its
 * handler closed it).
 */
public interface OpenCloseListener {
    void elementOpening(Element element, QTIParserContext context, Logger logger);

    void elementClosed(Element element, QTIParserContext context, Logger logger);
}
