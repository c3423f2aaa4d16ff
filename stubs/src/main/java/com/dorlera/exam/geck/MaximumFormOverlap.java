// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: how much two assembled forms may share; the compiler only names the type.
package com.dorlera.exam.geck;

/** How much two forms may share. */
public interface MaximumFormOverlap
{
}
