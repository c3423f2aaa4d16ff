package com.dorlera.util;

/**
 * Stand-in for the maker's util library, which cannot be had: the program's version.
 */
public final class Environment
{
    private Environment()
    {
    }

    /**
     * The Implementation-Version of the jar manifest, which the build sets; "development" when the
     * classes are not run from the jar.
     */
    public static String getVersion()
    {
        String version = Environment.class.getPackage().getImplementationVersion();
        return version == null ? "development" : version;
    }
}
