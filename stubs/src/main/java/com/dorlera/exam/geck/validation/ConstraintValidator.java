// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: checks the constraints of a LOFT element as a whole.
package com.dorlera.exam.geck.validation;

import com.dorlera.exam.geck.message.ParseMessage;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.parse.ConstraintParser;
import com.dorlera.util.Validator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Checks the LOFT text against the constraint rule (see ConstraintParser) as a whole: that it is
 * XML and that its root holds constraint elements only, at least one. The constraints themselves
 * are checked by the parser.
 */
public class ConstraintValidator
{
    private final InputStream constraints;
    private final List<ParseMessage> messages = new ArrayList<>();

    public ConstraintValidator(final InputStream constraints)
    {
        Validator.notNull("constraints", constraints);
        this.constraints = constraints;
    }

    /** Reads the constraints to the end of the stream. */
    public void performValidations()
    {
        final Element root;
        try
        {
            root = ConstraintParser.readRoot(this.constraints);
        }
        catch (final IOException | SAXException e)
        {
            this.messages.add(new ParseMessage(Priority.ERROR, "the constraints are not well-formed XML: " + e.getMessage()));
            return;
        }
        int count = 0;
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }
            if (ConstraintParser.CONSTRAINT.equals(child.getLocalName()))
            {
                count++;
            }
            else
            {
                this.messages.add(new ParseMessage(Priority.ERROR, "<" + child.getNodeName()
                    + "> is not a constraint; the LOFT element holds only constraint elements"));
            }
        }
        if (count == 0)
        {
            this.messages.add(new ParseMessage(Priority.WARNING, "no constraints are given; forms are assembled without content-area limits"));
        }
    }

    /** What the last validation found wrong. */
    public List<ParseMessage> getParsingMessages()
    {
        return this.messages;
    }
}
