/*
 * Keeps one in-memory translation cache per provider id, created on first request. Entries stay
 * until removeAll and are not persisted.
 */
package com.e1c.langtool.external.cache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the caches in memory.
 */
public class TranslationCacheManager
    implements ITranslationCacheManager
{
    private final Map<String, ITranslationCache> caches = new ConcurrentHashMap<>();

    @Override
    public ITranslationCache getCacheByProviderId(String providerId)
    {
        // computeIfAbsent returns the same cache instance for every request with the same id. A
        // null id throws, since ConcurrentHashMap rejects null keys.
        return caches.computeIfAbsent(providerId, id -> new ITranslationCache()
        {
            private final Map<String, List<String>> entries = new ConcurrentHashMap<>();

            @Override
            public List<String> get(String query)
            {
                return entries.get(query);
            }

            @Override
            public void put(String query, List<String> translations)
            {
                // List.copyOf stores an unmodifiable copy, so later changes to the caller's list
                // do not affect the entry. A null list or a null element throws.
                entries.put(query, List.copyOf(translations));
            }

            @Override
            public long size()
            {
                return entries.size();
            }

            @Override
            public void removeAll()
            {
                entries.clear();
            }
        });
    }
}
