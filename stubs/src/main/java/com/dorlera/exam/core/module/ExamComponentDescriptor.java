// Stand-in for the maker's exam component library, which cannot be had: names an exam component by name, organization and version.
package com.dorlera.exam.core.module;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * Names an exam component. Any part may be null when it is not known.
 */
public class ExamComponentDescriptor
{
    private final String name;
    private final String organization;
    private final ComponentVersion version;

    public ExamComponentDescriptor(final String name, final String organization, final ComponentVersion version)
    {
        this.name = name;
        this.organization = organization;
        this.version = version;
    }

    /**
     * The component a node asks for, read from its name, organization and target version.
     * @throws IllegalArgumentException if the target version is not a version
     */
    public static ExamComponentDescriptor fromNode(final ContentNode node)
    {
        final Object version = node.getAttribute(AttributeKey.EXAM_COMPONENT_TARGET_VERSION);
        return new ExamComponentDescriptor(text(node, AttributeKey.EXAM_COMPONENT_NAME),
            text(node, AttributeKey.EXAM_COMPONENT_ORGANIZATION),
            version == null ? null : new ComponentVersion(version.toString()));
    }

    private static String text(final ContentNode node, final AttributeKey key)
    {
        final Object value = node.getAttribute(key);
        return value == null ? null : value.toString();
    }

    public String getName()
    {
        return this.name;
    }

    public String getOrganization()
    {
        return this.organization;
    }

    public ComponentVersion getVersion()
    {
        return this.version;
    }

    @Override
    public String toString()
    {
        return "[name: " + this.name + ", organization: " + this.organization + ", version: " + this.version + "]";
    }
}
