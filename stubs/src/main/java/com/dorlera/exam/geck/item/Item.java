// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: an item a form can take; the compiler only names the type.
package com.dorlera.exam.geck.item;

/** An item a form can take. */
public interface Item
{
}
