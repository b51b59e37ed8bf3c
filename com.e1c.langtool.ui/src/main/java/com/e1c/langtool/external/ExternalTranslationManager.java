/*
 * Translates one query with the provider registered under the given id. Results are cached per
 * provider under a key made of both languages and the text that is sent. When the query needs
 * processing, the text is split at lower-to-upper case boundaries before it is sent, and each
 * variant that comes back is joined into one CamelCase word.
 */
package com.e1c.langtool.external;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.external.cache.ITranslationCacheManager;
import com.e1c.langtool.query.ISingleTranslationQuery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Asks a provider through its cache. A query that needs text processing has its CamelCase text
 * split into words before, and the translations joined into CamelCase after.
 */
public class ExternalTranslationManager
    implements IExternalTranslationManager
{
    private final ITranslationProviderRegistry registry;
    private final ITranslationCacheManager cacheManager;

    public ExternalTranslationManager(ITranslationProviderRegistry registry, ITranslationCacheManager cacheManager)
    {
        this.registry = registry;
        this.cacheManager = cacheManager;
    }

    @Override
    public ITranslationProviderRegistry getTranslationProviderRegistry()
    {
        return registry;
    }

    @Override
    public List<String> translate(ISingleTranslationQuery query, String providerId, IProgressMonitor monitor)
    {
        IExternalTranslationProvider provider = registry.getExternalTranslationProvider(providerId);
        if (provider == null)
        {
            // An unknown or null provider id fails at once, before the cache is touched.
            throw new TranslationServiceException("Unknown translation provider " + providerId); //$NON-NLS-1$
        }
        // A space goes only between a lower case letter and the upper case letter after it.
        // "openFile" becomes "open File", while "HTTPServer" stays as it is.
        String text = query.isProcessingNeeded() ? query.getText().replaceAll("(\\p{Ll})(\\p{Lu})", "$1 $2") //$NON-NLS-1$ //$NON-NLS-2$
            : query.getText();
        ITranslationCacheManager.ITranslationCache cache = cacheManager.getCacheByProviderId(providerId);
        // The key holds the processed text, so processed and unprocessed queries for "openFile"
        // get separate entries.
        String key = query.getSourceLanguage() + '|' + query.getTargetLanguage() + '|' + text;
        List<String> translations = cache.get(key);
        if (translations == null)
        {
            translations = provider.translate(text, query.getSourceLanguage(), query.getTargetLanguage());
            // When the run was cancelled while the provider worked, the result is neither cached
            // nor returned; an empty list comes back instead.
            if (monitor.isCanceled())
            {
                return new ArrayList<>();
            }
            cache.put(key, translations);
        }
        if (!query.isProcessingNeeded())
        {
            // A new list is returned, so callers can change it without touching the cached list.
            return new ArrayList<>(translations);
        }
        List<String> result = new ArrayList<>();
        // The case of the original first character decides the first letter of the result.
        // "openFile" translated as "ouvrir fichier" gives "ouvrirFichier"; "OpenFile" would give
        // "OuvrirFichier".
        boolean lower = !query.getText().isEmpty() && Character.isLowerCase(query.getText().charAt(0));
        translations.forEach(translation -> result.add(StringUtils.joinCamelCase(translation, lower)));
        return result;
    }
}
