/*
 * Stand-in for the exam driver's content model, which cannot be had: the mode the exam is delivered in.
 */
package vue.exam.core.content;

public enum ModeOption
{
    STANDARD, PRACTICE, REVIEW
}
