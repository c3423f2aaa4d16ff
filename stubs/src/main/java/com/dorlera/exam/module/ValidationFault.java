// Stand-in for the maker's exam component library, which cannot be had: a fault found in a component's configuration.
package com.dorlera.exam.module;

import com.dorlera.util.Validator;

/**
 * A fault in the configuration of an exam component, named by the component it belongs to.
 */
public class ValidationFault
{
    private final String componentName;
    private final String message;

    public ValidationFault(final String componentName, final String message)
    {
        Validator.notNull("componentName", componentName);
        Validator.notNull("message", message);
        this.componentName = componentName;
        this.message = message;
    }

    public String getComponentName()
    {
        return this.componentName;
    }

    public String getMessage()
    {
        return this.message;
    }
}
