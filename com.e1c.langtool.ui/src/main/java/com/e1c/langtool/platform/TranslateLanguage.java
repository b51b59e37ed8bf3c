package com.e1c.langtool.platform;

import java.util.Locale;
import java.util.Objects;

/**
 * A language of a translating project, equal to another by its code.
 */
public class TranslateLanguage
{
    private final String languageCode;
    private final TranslationOption option;

    public TranslateLanguage(String languageCode, TranslationOption option)
    {
        this.languageCode = languageCode;
        this.option = option;
    }

    public String getLanguageCode()
    {
        return languageCode;
    }

    /**
     * The English name of the language.
     */
    public String getName()
    {
        return Locale.forLanguageTag(languageCode.replace('_', '-')).getDisplayName(Locale.ENGLISH);
    }

    /**
     * The name of the language in the default locale.
     */
    public String getPresentation()
    {
        return Locale.forLanguageTag(languageCode.replace('_', '-')).getDisplayName();
    }

    public TranslationOption getOption()
    {
        return option;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof TranslateLanguage && languageCode.equals(((TranslateLanguage)obj).languageCode);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(languageCode);
    }

    @Override
    public String toString()
    {
        return languageCode;
    }
}
