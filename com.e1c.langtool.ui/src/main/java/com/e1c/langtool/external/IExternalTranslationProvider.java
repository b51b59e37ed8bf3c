package com.e1c.langtool.external;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * An external machine translation service, contributed to the translationProviders extension
 * point.
 */
public interface IExternalTranslationProvider
{
    /**
     * The supported language codes with their names in the display language, or null when that
     * display language is not supported.
     */
    Map<String, String> getLanguages(String displayLanguageCode);

    Collection<String> getLanguageCodes();

    /**
     * The bundle-relative path of the provider's icon, or null.
     */
    String getTranslationItemImageName();

    /**
     * The translation variants of the text, never null.
     *
     * @throws TranslationServiceException when the service fails
     */
    List<String> translate(String text, String sourceLanguage, String targetLanguage);
}
