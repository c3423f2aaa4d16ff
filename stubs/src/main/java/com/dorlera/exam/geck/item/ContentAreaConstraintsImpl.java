// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: the content-area limits the compiler hands to the constraint parser.
package com.dorlera.exam.geck.item;

/** Content-area limits; the stand-in keeps none, as the compiler reads none back. */
public class ContentAreaConstraintsImpl implements ContentAreaConstraints
{
    public ContentAreaConstraintsImpl(final int size)
    {
    }
}
