/*
 * Stand-in for the exam driver's repository library, which cannot be had: the search strategies for
 * each resource type, which a store uses to find the repository files external references name.
 */
package vue.exam.core.repo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class SearchStrategies
{
    private final Map<ResourceType, List<SearchStrategy>> strategies =
        new EnumMap<ResourceType, List<SearchStrategy>>(ResourceType.class);

    public SearchStrategies()
    {
    }

    public void addStrategy(final ResourceType type, final SearchStrategy strategy)
    {
        if (type == null || strategy == null)
        {
            throw new IllegalArgumentException("Null: type or strategy");
        }
        List<SearchStrategy> list = strategies.get(type);
        if (list == null)
        {
            list = new ArrayList<SearchStrategy>();
            strategies.put(type, list);
        }
        list.add(strategy);
    }

    /** The strategies for the type, in the order they were added (empty when none). */
    public List<SearchStrategy> getStrategies(final ResourceType type)
    {
        final List<SearchStrategy> list = strategies.get(type);
        return list == null ? new ArrayList<SearchStrategy>() : new ArrayList<SearchStrategy>(list);
    }
}
