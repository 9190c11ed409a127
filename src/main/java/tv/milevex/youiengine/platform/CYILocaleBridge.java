package tv.milevex.youiengine.platform;

import java.util.Locale;

public class CYILocaleBridge
{
    /**
     * Gets the locale array.
     * @return An array of locale data with [language, country] as the strings.
     *          The language is a lowercase, ISO 639-1 two-letter code for the language code and
     *          The country code is an uppercase, ISO 3166-1 alpha-2 two-letter code for the territory.
     */
    public static String[] getLocale()
    {
        // Read on every call, so a locale change shows up on the next call. The country can be
        // empty if the default locale has none.
        Locale current = Locale.getDefault();
        String language = current.getLanguage();
        String country = current.getCountry();

        String[] locale = new String[]{ language, country };
        return locale;
    }
}
