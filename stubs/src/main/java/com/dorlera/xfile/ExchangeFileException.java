package com.dorlera.xfile;

/**
 * Stand-in for the maker's exchange file library, which cannot be had: a file or record that does
 * not follow the exchange file format.
 */
public class ExchangeFileException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ExchangeFileException(String message)
    {
        super(message);
    }
}
