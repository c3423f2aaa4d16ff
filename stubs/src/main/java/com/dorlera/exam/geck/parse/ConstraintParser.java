// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: reads the constraints of a LOFT element.
package com.dorlera.exam.geck.parse;

import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.ParseMessage;
import com.dorlera.exam.geck.message.ParserMessageHandler;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.select.Selector;
import com.dorlera.util.Validator;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the constraints of a LOFT element. The constraint rule of this stand-in: the LOFT text is
 * an XML document whose root (the LOFT element) holds constraint elements only (local name
 * "constraint", any prefix; with none the forms have no content-area limits, a warning). Each
 * constraint limits how many items a form takes from one content area:
 *   name  the content area, not empty
 *   min   the fewest items, a whole number of 0 or more
 *   max   the most items, a whole number not below min
 * e.g. &lt;pearsonvue:constraint name="algebra" min="2" max="5"/&gt;
 * The parser gives an INFO message for each constraint it reads and an ERROR for each that breaks
 * the rule (or one ERROR if the text is not XML); the ConstraintValidator checks the root's children.
 * The selection number, queue, selector, content-area limits and flag are taken as the maker's
 * parser takes them; the stand-in only gives messages.
 */
public class ConstraintParser
{
    /** The local name of a constraint element. */
    public static final String CONSTRAINT = "constraint";

    private final ParserMessageHandler messageHandler;

    public ConstraintParser(final int selectionNumber, final MessageQueue messageQueue, final Selector selector,
        final ContentAreaConstraints contentAreaConstraints, final ParserMessageHandler messageHandler,
        final boolean flag)
    {
        Validator.notNull("messageHandler", messageHandler);
        this.messageHandler = messageHandler;
    }

    /** Reads the constraints to the end of the stream. */
    public void parse(final InputStream constraints)
    {
        final Element root;
        try
        {
            root = readRoot(constraints);
        }
        catch (final IOException | SAXException e)
        {
            this.messageHandler.handleMessage(new ParseMessage(Priority.ERROR, "cannot read the constraints: " + e.getMessage()));
            return;
        }
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE && CONSTRAINT.equals(child.getLocalName()))
            {
                this.messageHandler.handleMessage(read((Element) child));
            }
        }
    }

    private static ParseMessage read(final Element constraint)
    {
        final String name = constraint.getAttribute("name").trim();
        final String min = constraint.getAttribute("min");
        final String max = constraint.getAttribute("max");
        final String fault;
        if (name.isEmpty())
        {
            fault = "a constraint has no content area name";
        }
        else if (!isCount(min) || !isCount(max))
        {
            fault = "constraint '" + name + "': min '" + min + "' and max '" + max + "' must be whole numbers of 0 or more";
        }
        else if (Integer.parseInt(min) > Integer.parseInt(max))
        {
            fault = "constraint '" + name + "': min " + min + " is above max " + max;
        }
        else
        {
            return new ParseMessage(Priority.INFO, "constraint '" + name + "': a form takes " + min + " to " + max
                + " items of this content area");
        }
        return new ParseMessage(Priority.ERROR, fault);
    }

    private static boolean isCount(final String text)
    {
        return text.matches("[0-9]{1,9}");
    }

    /**
     * The root element of the constraints, read to the end of the stream.
     * @throws SAXException if the text is not well-formed XML
     */
    public static Element readRoot(final InputStream constraints) throws IOException, SAXException
    {
        Validator.notNull("constraints", constraints);
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        final DocumentBuilder builder;
        try
        {
            builder = factory.newDocumentBuilder();
        }
        catch (final ParserConfigurationException e)
        {
            throw new IllegalStateException(e);
        }
        // Fatal errors throw rather than print.
        builder.setErrorHandler(new DefaultHandler());
        return builder.parse(constraints).getDocumentElement();
    }
}
