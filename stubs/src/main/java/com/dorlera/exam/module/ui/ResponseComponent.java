// Stand-in for the maker's exam component library, which cannot be had: a component that takes candidate responses.
package com.dorlera.exam.module.ui;

import java.util.List;

/**
 * A component that declares the responses a candidate gives through it.
 */
public interface ResponseComponent extends UIComponent
{
    List<ResponseDescriptor> getResponses();
}
