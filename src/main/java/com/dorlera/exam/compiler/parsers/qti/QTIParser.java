package com.dorlera.exam.compiler.parsers.qti;

import com.dorlera.exam.compiler.Backend;
import com.dorlera.exam.compiler.parsers.Parser;
import com.dorlera.exam.compiler.parsers.SupportFileFactory;
import com.dorlera.exam.compiler.parsers.xml.DoctypeResolver;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.spi.BackendLogger;

import java.io.Reader;

import org.apache.xerces.impl.XMLErrorReporter;
import org.apache.xerces.parsers.SAXParser;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses a QTI document. The handlers used by the parser are obtained from the
 * {@link #SPRING_XML_CONFIGURATION} spring configuration file.
 *
 */
public final class QTIParser implements Parser
{
    /* The default QTI spring configuration. */
    public static final String SPRING_XML_CONFIGURATION = "com/dorlera/exam/compiler/parsers/qti/QTIParser.spring.xml";
    /* Using the default configuration, initialize the bean factory. */
    private static final BeanDefinitionRegistry REGISTRY = new XmlBeanFactory(
            new ClassPathResource(SPRING_XML_CONFIGURATION));

    /**
     * The same object as REGISTRY, cast to reach bean lookup and pre-instantiation; XmlBeanFactory
     * implements both interfaces.
     */
    private static final ConfigurableListableBeanFactory FACTORY = (ConfigurableListableBeanFactory) REGISTRY;

    static
    {
        // Singletons are built when the class loads, so a broken configuration fails on first use
        // of QTIParser instead of in the middle of a parse.
        QTIParser.FACTORY.preInstantiateSingletons();
    }

    private QTIParserHandler handler;

    @Override
    public int getCurrentColumn()
    {
        // Stays 0, with "" for the token image, until parse has been called.
        int result = 0;

        if (handler != null)
        {
            result = handler.getCurrentColumn();
        }

        return result;
    }

    @Override
    public int getCurrentLine()
    {
        int result = 0;

        if (handler != null)
        {
            result = handler.getCurrentLine();
        }

        return result;
    }

    @Override
    public String getCurrentTokenImage()
    {
        String result = "";

        if (handler != null)
        {
            Element currentElement = handler.getCurrentElement();

            if (currentElement != null)
            {
                result = currentElement.getQualifiedName();
            }
        }

        return result;
    }

    /**
     * This method will parse a QTI document performing validation at the same
     * time.
     *
     * @param backend - receives the parsed content and any errors.
     * @param reader - the QTI document to parse.
     */
    @Override
    public void parse(Backend backend, Reader reader)
    {
        QTIElementHandlerFactory rootFactory = (QTIElementHandlerFactory) QTIParser.FACTORY.getBean("rootFactory");

        this.handler = new QTIParserHandler(backend, rootFactory, new BackendLogger(backend));

        SupportFileFactory supportFileFactory = (SupportFileFactory) QTIParser.FACTORY.getBean("supportFileFactory");
        // Each parse sets its own backend on this bean before any content is read.
        supportFileFactory.setBackend(backend);

        XMLReader parser = new SAXParser();
        parser.setContentHandler(this.handler);
        parser.setErrorHandler(this.handler);

        // The system property, when set, replaces the default folder, which is written with
        // backslash separators.
        String dtdFolder = System.getProperty("compiler.dtd.folder");
        if (dtdFolder == null)
        {
            dtdFolder = "\\com\\vue\\exam\\compiler\\parsers";
        }

        // set the DoctypeResolver used during parsing: pick the DTD to use
        // in the QTI document depending on the validation schemas of the backend.
        EntityResolver entityResolver = new DoctypeResolver(backend.
                getValidationSchemas(), dtdFolder);
        parser.setEntityResolver(entityResolver);

        // use a custom error reporter (see QTIErrorReporter)
        QTIErrorReporter errorReporter;

        try
        {
            // The internal Xerces reporter is read first so the custom one can wrap it; failing to
            // get it aborts the parse.
            XMLErrorReporter orgErrorReporter = (XMLErrorReporter) parser.getProperty(
                    "http://apache.org/xml/properties/internal/error-reporter");

            errorReporter = new QTIErrorReporter(backend, orgErrorReporter);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Unable to create custom error reporter.", e);
        }

        try
        {
            // Dynamic validation makes Xerces validate only documents that declare a grammar.
            parser.setFeature("http://apache.org/xml/features/validation/dynamic", true);
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", this.handler);
            // Replaces the internal reporter so Xerces messages reach the backend through
            // QTIErrorReporter.
            parser.setProperty("http://apache.org/xml/properties/internal/error-reporter", errorReporter);

        }
        catch (SAXException ex)
        {
            throw new IllegalArgumentException("attempt to set invalid feature or property to XML reader", ex);
        }

        try
        {
            // Exceptions from parsing or the handlers go to the backend as errors, so parse
            // returns normally even on malformed input.
            parser.parse(new InputSource(reader));
        }
        catch (Exception ex)
        {
            backend.error(ex);
        }
    }
}
