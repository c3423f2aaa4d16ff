/*
 * Stand-in for the exam driver's content model, which cannot be had: when a tool or feature is available to the candidate.
 */
package vue.exam.core.content;

public enum AvailabilityOption
{
    ALWAYS, NEVER, ON_REVIEW
}
