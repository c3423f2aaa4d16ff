// Stand-in for the maker's exam component library, which cannot be had: finds and makes exam components.
package com.dorlera.exam.core.module;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ViewMode;

/**
 * Makes exam components from the content nodes that ask for them.
 * @param <T> what making a component gives
 */
public interface ExamComponentFactory<T>
{
    /**
     * The component this factory holds under the descriptor's name and organization, with the
     * implementation's own version, or null if it holds none.
     */
    ExamComponentDescriptor describeImplementation(ExamComponentDescriptor descriptor);

    /**
     * Makes the component the node names from the node's EXAM_COMPONENT_CONFIGURATION.
     * @throws IllegalArgumentException if the factory holds no such component
     */
    T make(ContentNode node, int instance, ViewMode viewMode);
}
