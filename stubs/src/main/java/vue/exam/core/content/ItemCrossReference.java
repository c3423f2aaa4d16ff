/*
 * Stand-in for the exam driver's content model, which cannot be had: for each item (by its key), the
 * items it refers to (its item references and those of its page's button actions). Kept in the
 * repository's store metadata record.
 */
package vue.exam.core.content;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ItemCrossReference implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Map<ContentKey, ContentNode[]> references = new LinkedHashMap<ContentKey, ContentNode[]>();

    /** Records the items the item refers to, replacing what was recorded for it. */
    public synchronized void set(final ContentKey item, final ContentNode[] targets)
    {
        references.put(item, targets.clone());
    }
}
