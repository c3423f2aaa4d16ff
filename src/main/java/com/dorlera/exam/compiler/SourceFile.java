package com.dorlera.exam.compiler;

import com.dorlera.exam.compiler.parsers.Parser;
import com.dorlera.exam.compiler.parsers.qti.QTIParser;
import com.dorlera.util.Validator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;

/**
 * One source file of a project, with the parser of its language and the encoding it is read in.
 */
public final class SourceFile extends File
{
    private static final long serialVersionUID = 1L;

    private final String encoding;
    private final transient Parser parser;

    /**
     * @throws IllegalArgumentException for a language other than QTI or XQTI.
     */
    public SourceFile(final CompilerSource source)
    {
        super(source.getFile().getAbsolutePath());
        this.encoding = source.getEncoding();
        // QTI and XQTI sources are both read by the QTI parser.
        final String language = source.getLanguage();
        if ("QTI".equalsIgnoreCase(language) || "XQTI".equalsIgnoreCase(language))
        {
            this.parser = new QTIParser();
        }
        else
        {
            throw new IllegalArgumentException("Unsupported source language '" + language + "' for " + getPath());
        }
    }

    /**
     * Reads the file in its encoding and hands it to the parser. A file that cannot be read is
     * an error.
     */
    public void parse(final Backend backend)
    {
        Validator.notNull("backend", backend);
        try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(this), encoding)))
        {
            // A byte order mark the charset keeps (UTF-8) is skipped; it is not part of the XML.
            reader.mark(1);
            if (reader.read() != '\uFEFF')
            {
                reader.reset();
            }
            parser.parse(backend, reader);
        }
        catch (final IOException ex)
        {
            backend.error("Unable to read source file " + getPath() + ": " + ex.getMessage(), false);
        }
    }

    /**
     * The name the file goes by in the compile log.
     */
    public String getLogId()
    {
        return getPath();
    }

    public int getCurrentLine()
    {
        return parser.getCurrentLine();
    }

    public int getCurrentColumn()
    {
        return parser.getCurrentColumn();
    }

    public String getCurrentTokenImage()
    {
        return parser.getCurrentTokenImage();
    }

    /**
     * The file URI of the folder holding the file; relative paths in the source are found from it.
     */
    public URI getResourceLocation()
    {
        return getAbsoluteFile().getParentFile().toURI();
    }
}
