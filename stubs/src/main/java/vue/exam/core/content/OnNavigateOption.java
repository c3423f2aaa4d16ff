/*
 * Stand-in for the exam driver's content model, which cannot be had: what happens when the candidate navigates away.
 */
package vue.exam.core.content;

public enum OnNavigateOption
{
    ALLOW, WARN, PREVENT
}
