// Stand-in for the maker's exam component library, which cannot be had: the type of a component's response.
package com.dorlera.exam.module.ui;

/**
 * Response types of components; the names are those of the driver's ResponseType.
 */
public enum ResponseType
{
    LOGICAL_IDENTIFIER, STRING, INTEGER, DECIMAL
}
