/*
 * Stand-in for the exam driver's resource library, which cannot be had: the languages an exam is
 * published in, each with its ID (a language tag).
 */
package vue.exam.core.resource;

import java.util.NoSuchElementException;

public enum LanguageCode
{
    ENGLISH_US("en-US"),
    ENGLISH_GB("en-GB"),
    FRENCH_FR("fr-FR"),
    GERMAN_DE("de-DE"),
    SPANISH_ES("es-ES");

    private final String id;

    LanguageCode(final String id)
    {
        this.id = id;
    }

    public String getID()
    {
        return id;
    }

    /**
     * The language of the ID, ignoring case; the fallback when the ID is null or empty.
     * @throws NoSuchElementException for an unknown ID.
     */
    public static LanguageCode fromID(final String id, final LanguageCode fallback)
    {
        if (id == null || id.isEmpty())
        {
            return fallback;
        }
        for (final LanguageCode code : values())
        {
            if (code.id.equalsIgnoreCase(id))
            {
                return code;
            }
        }
        throw new NoSuchElementException("Unknown language code: " + id);
    }
}
