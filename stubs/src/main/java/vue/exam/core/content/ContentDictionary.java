/*
 * Stand-in for the exam driver's content model, which cannot be had: what validators use to read
 * the content a reference node points to.
 */
package vue.exam.core.content;

public interface ContentDictionary
{
    /**
     * The content the reference node points to, or null when it cannot be read.
     */
    ContentNode lookup(ContentNode referenceNode);
}
