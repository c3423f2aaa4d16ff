/*
 * Stand-in for the exam driver's content model, which cannot be had: walks content from a node,
 * handing what it meets to a visitor.
 */
package vue.exam.core.dispatch;

import vue.exam.core.content.ExamStoreException;

public interface Dispatcher<N, V>
{
    void dispatch(N node, V visitor) throws ExamStoreException;
}
