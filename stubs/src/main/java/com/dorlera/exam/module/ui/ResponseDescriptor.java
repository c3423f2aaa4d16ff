// Stand-in for the maker's exam component library, which cannot be had: one response a component declares.
package com.dorlera.exam.module.ui;

import com.dorlera.util.Validator;

import java.util.List;

/**
 * A response of a component: its ident, its type and, for a logical identifier, the choices.
 */
public class ResponseDescriptor
{
    private final String ident;
    private final ResponseType type;
    private final List<String> choices;

    public ResponseDescriptor(final String ident, final ResponseType type, final List<String> choices)
    {
        Validator.notNull("ident", ident);
        Validator.notNull("type", type);
        Validator.notNull("choices", choices);
        this.ident = ident;
        this.type = type;
        this.choices = choices;
    }

    public String getIdent()
    {
        return this.ident;
    }

    public ResponseType getType()
    {
        return this.type;
    }

    public List<String> getAllChoices()
    {
        return this.choices;
    }
}
