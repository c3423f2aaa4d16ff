// Stand-in for the maker's exam component library, which cannot be had: a component made without a screen, with what it found.
package com.dorlera.exam.core.module;

import com.dorlera.exam.module.ValidationFault;
import com.dorlera.exam.module.ui.UIComponent;
import com.dorlera.util.Validator;

import java.util.Collection;
import java.util.List;

/**
 * A component made outside the driver, with the faults found in its configuration and the files it uses.
 */
public class HeadlessPluginInitialization
{
    private final UIComponent component;
    private final List<ValidationFault> validationFaults;
    private final Collection<String> fileResources;

    public HeadlessPluginInitialization(final UIComponent component, final List<ValidationFault> validationFaults,
        final Collection<String> fileResources)
    {
        Validator.notNull("component", component);
        Validator.notNull("validationFaults", validationFaults);
        Validator.notNull("fileResources", fileResources);
        this.component = component;
        this.validationFaults = validationFaults;
        this.fileResources = fileResources;
    }

    public UIComponent getComponent()
    {
        return this.component;
    }

    public List<ValidationFault> getValidationFaults()
    {
        return this.validationFaults;
    }

    /** The names of the files the component uses, as its configuration gives them. */
    public Collection<String> getFileResources()
    {
        return this.fileResources;
    }
}
