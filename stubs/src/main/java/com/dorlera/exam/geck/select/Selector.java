// Stand-in for the maker's LOFT form-assembly engine, which cannot be had: the part that picks a form's items.
package com.dorlera.exam.geck.select;

import com.dorlera.exam.geck.MaximumFormOverlap;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.item.ItemSource;

import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Picks the items of a form from its sources under its constraints.
 */
public interface Selector
{
    void setItemComparator(Comparator<Item> itemComparator);

    void addItemSource(ItemSource itemSource);

    void setContentAreaConstraints(ContentAreaConstraints contentAreaConstraints);

    void setRandom(Random random);

    void addStatisticalConstraint(StatisticalConstraint statisticalConstraint);

    List<Item> select(long timeoutSeconds, MaximumFormOverlap maximumFormOverlap, int maxNumberOfEnemyItemsPermitted,
        boolean writeDebugFiles) throws TimeoutException, InterruptedException, ExecutionException;

    boolean containsItemSource(ItemSource itemSource);

    boolean randomIsSet();
}
