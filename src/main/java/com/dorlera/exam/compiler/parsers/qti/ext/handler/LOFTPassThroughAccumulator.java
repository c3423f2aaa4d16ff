package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElementHandlerFactory;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;

import java.util.Map;

/**
 * Gathers the raw markup of a LOFT element: the LOFT handler appends its own tags, and the
 * {@link PassThroughHandler} of the LOFT element's scoped factory appends every element inside it.
 */
public class LOFTPassThroughAccumulator {
    private final StringBuilder text = new StringBuilder();

    public void reset() {
        this.text.setLength(0);
    }

    public void append(String markup) {
        this.text.append(markup);
    }

    public String getText() {
        return this.text.toString();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Takes any element and hands its start tag with its attributes, its text and its end tag to
     * the accumulator; it makes no content.
     */
    public static class PassThroughHandler extends BaseQTIHandler {
        private final LOFTPassThroughAccumulator accumulator;

        public PassThroughHandler(LOFTPassThroughAccumulator accumulator) {
            super(QTIElementHandlerFactory.ANY_ELEMENT);
            this.accumulator = accumulator;
        }

        @Override
        public boolean canHandle(Element element) {
            return true;
        }

        @Override
        public void open(Element element, QTIParserContext context, Logger logger) {
            final StringBuilder tag = new StringBuilder("<").append(element.getQualifiedName());
            for (Map.Entry<String, String> attribute : element.getAttributes().entrySet()) {
                tag.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
            }
            this.accumulator.append(tag.append('>').toString());
        }

        @Override
        public void close(Element element, QTIParserContext context, Logger logger) {
            this.accumulator.append(escape(element.getPCData()) + "</" + element.getQualifiedName() + ">");
        }

        @Override
        protected void updateDocumentation(QTIDocumentation documentation) {
            documentation.addCondition("inside a LOFT element");
        }
    }
}
