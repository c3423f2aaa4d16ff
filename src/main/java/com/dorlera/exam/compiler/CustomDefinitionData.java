package com.dorlera.exam.compiler;

import com.dorlera.util.Validator;

/**
 * A record of a compiler project's custom definition data: the repository file, relative to the
 * project folder or absolute, that holds an object bank. A bank maps to one repository, so two
 * records are equal when they name the same bank.
 */
public final class CustomDefinitionData
{
    private final String bank;
    private final String repository;

    public CustomDefinitionData(String bank, String repository)
    {
        Validator.notEmpty("bank", bank);
        Validator.notEmpty("repository", repository);
        this.bank = bank;
        this.repository = repository;
    }

    public String getBank()
    {
        return this.bank;
    }

    public String getRepository()
    {
        return this.repository;
    }

    @Override
    public boolean equals(Object other)
    {
        return (other instanceof CustomDefinitionData) && this.bank.equals(((CustomDefinitionData) other).bank);
    }

    @Override
    public int hashCode()
    {
        return this.bank.hashCode();
    }

    @Override
    public String toString()
    {
        return this.bank + "=" + this.repository;
    }
}
