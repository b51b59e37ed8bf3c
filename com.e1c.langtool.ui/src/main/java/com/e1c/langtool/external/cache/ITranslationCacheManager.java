package com.e1c.langtool.external.cache;

import java.util.List;

/**
 * The caches of translations, one for each provider.
 */
public interface ITranslationCacheManager
{
    ITranslationCache getCacheByProviderId(String providerId);

    /**
     * The translations that a provider gave, by query.
     */
    interface ITranslationCache
    {
        List<String> get(String query);

        void put(String query, List<String> translations);

        long size();

        void removeAll();
    }
}
