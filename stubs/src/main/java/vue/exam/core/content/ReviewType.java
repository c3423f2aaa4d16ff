/*
 * Stand-in for the exam driver's content model, which cannot be had: which items a review offers.
 */
package vue.exam.core.content;

public enum ReviewType
{
    NONE, ALL, MARKED, INCOMPLETE
}
