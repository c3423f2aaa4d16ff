/*
 * Stand-in for the exam driver's content model, which cannot be had: the kinds of metadata record a
 * repository holds.
 */
package vue.exam.core.content;

public enum MetadataType
{
    /** A record of the project's [Metadata] section. */
    CUSTOM,
    /** A source file compiled into the repository. */
    SOURCE,
    /** The store's own record (the item cross reference). */
    STORE,
    COMPILE_DATE,
    COMPILER_VERSION
}
