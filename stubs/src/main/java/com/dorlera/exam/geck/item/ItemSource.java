// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: where items come from; the compiler only names the type.
package com.dorlera.exam.geck.item;

/** A source of items. */
public interface ItemSource
{
}
