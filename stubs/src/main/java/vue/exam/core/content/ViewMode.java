/*
 * Stand-in for the exam driver's content model, which cannot be had: the view an exam component is
 * made for.
 */
package vue.exam.core.content;

public enum ViewMode
{
    CANDIDATE
}
