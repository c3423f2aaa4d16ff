package com.dorlera.exam.compiler.identity;

import com.dorlera.exam.compiler.Backend;
import com.dorlera.exam.compiler.Logger;
import com.dorlera.util.Validator;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * The identities (content names) used in a compile, each with the source location where it was
 * first registered. Reports an identity used twice and one that is not valid.
 */
public final class IdentityPool
{
    private static final Pattern GUID =
        Pattern.compile("\\{?[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}\\}?");
    private static final String UNIQUE_PREFIX = "__ID";

    private final Backend backend;
    private final Logger logger;
    /** Identity to the location of its first use (null outside a source file). */
    private final Map<String, String> identities = new HashMap<String, String>(1000);
    private int uniqueCounter;

    public IdentityPool(final Backend backend, final Logger logger)
    {
        Validator.notNull("backend", backend);
        Validator.notNull("logger", logger);
        this.backend = backend;
        this.logger = logger;
    }

    /**
     * Registers the identity of named content. Null (anonymous content) is ignored.
     */
    public void registerIdentity(@Nullable final String identity)
    {
        if (identity == null)
        {
            return;
        }
        if (!isIdentityValid(identity))
        {
            logger.error("'" + identity + "' is not a valid identity; an identity is not empty and holds no white space.");
        }
        else if (identities.containsKey(identity))
        {
            logger.error("Duplicate identity " + findFirstUseOfIdentity(identity));
        }
        else
        {
            identities.put(identity, currentLocation());
        }
    }

    /**
     * Registers an identity without checking it (support files keep their file names); a repeat is
     * not reported.
     */
    public void registerIdentityRelaxed(@Nullable final String identity)
    {
        if (identity != null && !identities.containsKey(identity))
        {
            identities.put(identity, currentLocation());
        }
    }

    /**
     * An identity is valid when it is not empty and holds no white space or control characters.
     */
    public boolean isIdentityValid(final String identity)
    {
        Validator.notNull("identity", identity);
        if (identity.isEmpty())
        {
            return false;
        }
        for (int i = 0; i < identity.length(); i++)
        {
            final char c = identity.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A valid identity not registered so far and not returned before; it is not registered here.
     */
    public String createUniqueIdentity()
    {
        String identity;
        do
        {
            identity = UNIQUE_PREFIX + (++uniqueCounter);
        }
        while (identities.containsKey(identity));
        return identity;
    }

    /**
     * The identity quoted, with the source file and line where it was first registered when known.
     */
    public String findFirstUseOfIdentity(final String identity)
    {
        final String location = identities.get(identity);
        return "'" + identity + "'" + (location == null ? "" : " (first defined in " + location + ')');
    }

    /**
     * The GUID the text (with or without braces) spells, or null with an error when it is none.
     */
    public @Nullable UUID makeGUID(final String text)
    {
        Validator.notNull("text", text);
        final String trimmed = text.trim();
        if (!GUID.matcher(trimmed).matches())
        {
            logger.error("'" + text + "' is not a valid GUID.");
            return null;
        }
        return UUID.fromString(trimmed.replace("{", "").replace("}", ""));
    }

    private @Nullable String currentLocation()
    {
        final String path = backend.getCurrentSourceFilePath();
        return path == null ? null : path + " line " + backend.getCurrentSourceFileLine();
    }
}
