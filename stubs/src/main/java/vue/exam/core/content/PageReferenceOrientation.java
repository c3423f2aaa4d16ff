/*
 * Stand-in for the exam driver's content model, which cannot be had: how a reference page is oriented.
 */
package vue.exam.core.content;

public enum PageReferenceOrientation
{
    PORTRAIT, LANDSCAPE
}
