// Stand-in for the maker's exam component library, which cannot be had: a component made from its configuration.
package com.dorlera.exam.module.ui;

/**
 * An exam component instance. It is released once its maker is done with it.
 */
public interface UIComponent
{
    void release();
}
