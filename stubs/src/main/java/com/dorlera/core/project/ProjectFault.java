package com.dorlera.core.project;

/**
 * Stand-in for the maker's project library, which cannot be had: a problem found in a project
 * file. An error stops the project from being used; otherwise it is a warning.
 */
public interface ProjectFault
{
    boolean isError();

    String getMessage();
}
