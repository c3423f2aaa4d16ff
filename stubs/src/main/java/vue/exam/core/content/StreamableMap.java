/*
 * Stand-in for the exam driver's content model, which cannot be had: a map that can be held as an
 * attribute value and stored with its node (a serializable HashMap).
 */
package vue.exam.core.content;

import java.util.HashMap;

public class StreamableMap<K, V> extends HashMap<K, V>
{
    private static final long serialVersionUID = 1L;
}
