/*
 * Stand-in for the exam driver's repository library, which cannot be had: the kinds of resource a
 * SearchStrategy finds.
 */
package vue.exam.core.repo;

public enum ResourceType
{
    /** Repository files, which external references name. */
    REPOSITORY
}
