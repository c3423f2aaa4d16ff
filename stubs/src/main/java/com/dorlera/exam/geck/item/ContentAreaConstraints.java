// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: the content-area limits of a form; the compiler only names the type.
package com.dorlera.exam.geck.item;

/** The content-area limits of a form. */
public interface ContentAreaConstraints
{
}
