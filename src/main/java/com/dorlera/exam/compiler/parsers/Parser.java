package com.dorlera.exam.compiler.parsers;

import com.dorlera.exam.compiler.Backend;

import java.io.Reader;

/**
 * A parser of one source document: it reads the document into the backend and tells where in the
 * document it is, so that messages can name the place.
 */
public interface Parser
{
    /**
     * Reads the document, handing its content and any errors to the backend.
     */
    void parse(Backend backend, Reader reader);

    int getCurrentLine();

    int getCurrentColumn();

    /**
     * The text of the token being read, "" when there is none.
     */
    String getCurrentTokenImage();
}
