package com.e1c.langtool.external;

import java.util.Locale;

/**
 * Locale helpers for translation providers.
 */
public final class LocaleUtils
{
    private LocaleUtils()
    {
    }

    /**
     * The language code of a language tag: "en-US" gives "en".
     */
    public static String getCode(String languageTag)
    {
        return Locale.forLanguageTag(languageTag.replace('_', '-')).getLanguage();
    }
}
