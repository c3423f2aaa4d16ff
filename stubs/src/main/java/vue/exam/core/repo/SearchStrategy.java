/*
 * Stand-in for the exam driver's repository library, which cannot be had: the paths where resources
 * of one type are looked for, in order.
 */
package vue.exam.core.repo;

public final class SearchStrategy
{
    private final String[] paths;

    public SearchStrategy(final String[] paths)
    {
        if (paths == null)
        {
            throw new IllegalArgumentException("Null: paths");
        }
        this.paths = paths.clone();
    }

    public String[] getPaths()
    {
        return paths.clone();
    }
}
