package com.dorlera.exam.compiler.parsers.qti;

import com.dorlera.exam.compiler.Backend;
import com.dorlera.util.Validator;

import org.apache.xerces.impl.XMLErrorReporter;
import org.apache.xerces.impl.msg.XMLMessageFormatter;
import org.apache.xerces.util.MessageFormatter;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;

/**
 * The Xerces error reporter installed by QTIParser: warnings reach the backend as warnings, errors
 * (validation against the DTD among them) as syntax errors. A fatal error (a document that is not
 * well-formed) is a syntax error too, and then ends the parse with an exception.
 */
final class QTIErrorReporter extends XMLErrorReporter
{
    private final Backend backend;

    /**
     * Takes over the message formatters of the reporter it replaces.
     */
    QTIErrorReporter(Backend backend, XMLErrorReporter original)
    {
        Validator.notNull("backend", backend);
        Validator.notNull("original", original);

        this.backend = backend;
        for (String domain : new String[] { XMLMessageFormatter.XML_DOMAIN, XMLMessageFormatter.XMLNS_DOMAIN })
        {
            MessageFormatter formatter = original.getMessageFormatter(domain);
            if (formatter != null)
            {
                putMessageFormatter(domain, formatter);
            }
        }
    }

    @Override
    public String reportError(XMLLocator location, String domain, String key, Object[] arguments,
            short severity, Exception exception) throws XNIException
    {
        MessageFormatter formatter = getMessageFormatter(domain);
        String message;
        if (formatter != null)
        {
            message = formatter.formatMessage(fLocale, key, arguments);
        }
        else
        {
            message = domain + '#' + key;
        }

        if (severity == SEVERITY_WARNING)
        {
            this.backend.warning(message);
        }
        else if (severity == SEVERITY_ERROR)
        {
            this.backend.syntaxError(message);
        }
        else
        {
            this.backend.syntaxError(message);
            throw exception == null ? new XNIException(message) : new XNIException(message, exception);
        }
        return message;
    }
}
