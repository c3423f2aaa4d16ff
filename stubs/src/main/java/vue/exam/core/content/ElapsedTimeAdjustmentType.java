/*
 * Stand-in for the exam driver's content model, which cannot be had: how an extra-time adjustment is applied to a duration.
 */
package vue.exam.core.content;

public enum ElapsedTimeAdjustmentType
{
    NONE, ABSOLUTE, PERCENTAGE
}
