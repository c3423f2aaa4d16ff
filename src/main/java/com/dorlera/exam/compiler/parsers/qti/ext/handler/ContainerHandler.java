package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;

/**
 * Elements that only hold other elements (questestinterop, selection, outcomes, presentation):
 * they make no content, their children work on the enclosing content node.
 */
final class ContainerHandler extends BaseQTIHandler {
    ContainerHandler(final String... elementNames) {
        super(elementNames);
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    }
}
