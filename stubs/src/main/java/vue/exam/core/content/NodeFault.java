/*
 * Stand-in for the exam driver's content model, which cannot be had: one fault a validator found,
 * an error or a warning, with its description.
 */
package vue.exam.core.content;

import java.io.Serializable;

public class NodeFault implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final boolean error;
    private final String description;

    public NodeFault(final boolean error, final String description)
    {
        this.error = error;
        this.description = description;
    }

    public boolean isError()
    {
        return error;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Whether the report of this fault names the source location being compiled; a fault found
     * while a source is read belongs to it.
     */
    public boolean reportLocation()
    {
        return true;
    }
}
