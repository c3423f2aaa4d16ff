package com.dorlera.security;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Base64;

/**
 * Stand-in for the maker's security library, which cannot be had: reads base64 text from the
 * stream it wraps and yields the decoded bytes. Line breaks in the text are skipped.
 */
public class Base64InputStream extends FilterInputStream
{
    public Base64InputStream(InputStream in)
    {
        super(Base64.getMimeDecoder().wrap(in));
    }
}
