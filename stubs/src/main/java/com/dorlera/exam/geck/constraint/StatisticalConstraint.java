// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: a statistical target for a form; the compiler only names the type.
package com.dorlera.exam.geck.constraint;

/** A statistical target a form is assembled to. */
public interface StatisticalConstraint
{
}
