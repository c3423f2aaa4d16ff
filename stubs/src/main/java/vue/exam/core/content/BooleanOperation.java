/*
 * Stand-in for the exam driver's content model, which cannot be had: how conditions are combined.
 */
package vue.exam.core.content;

public enum BooleanOperation
{
    AND, OR, NOT
}
