package com.e1c.langtool.external;

import java.util.Collection;
import java.util.Map;

/**
 * The contributed translation providers.
 */
public interface ITranslationProviderRegistry
{
    Collection<String> getExternalTranslationProvidersIds();

    /**
     * The description of the provider, or null for an unknown id.
     */
    ExternalTranslationProviderAttrs getExternalTranslationProviderAttrs(String id);

    /**
     * The provider, or null for an unknown id.
     */
    IExternalTranslationProvider getExternalTranslationProvider(String id);

    Map<String, IExternalTranslationProvider> getAllExternalTranslationProviders();
}
