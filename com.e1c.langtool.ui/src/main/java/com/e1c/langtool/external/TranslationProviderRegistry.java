/*
 * Reads the contributed provider elements once, in the constructor, into maps that keep
 * contribution order. Provider instances are created lazily on first request and are then reused
 * for the same id.
 */
package com.e1c.langtool.external;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the providers from the extension point com.e1c.langtool.ui.translationProviders
 * (attributes id, name, order and class).
 */
public class TranslationProviderRegistry
    implements ITranslationProviderRegistry
{
    /**
     * elements and attrs are filled only in the constructor. providers is concurrent because
     * instances are created on demand by whichever caller asks first.
     */
    private final Map<String, IConfigurationElement> elements = new LinkedHashMap<>();
    private final Map<String, ExternalTranslationProviderAttrs> attrs = new LinkedHashMap<>();
    private final Map<String, IExternalTranslationProvider> providers = new ConcurrentHashMap<>();

    public TranslationProviderRegistry()
    {
        for (IConfigurationElement element : Platform.getExtensionRegistry()
            .getConfigurationElementsFor("com.e1c.langtool.ui", "translationProviders")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            String id = element.getAttribute("id"); //$NON-NLS-1$
            String order = element.getAttribute("order"); //$NON-NLS-1$
            // If an id is contributed twice, the later element replaces the earlier one in both
            // maps, but the id keeps the position of its first contribution.
            elements.put(id, element);
            attrs.put(id, new ExternalTranslationProviderAttrs(id, element.getAttribute("name"), //$NON-NLS-1$
                order == null || order.isBlank() ? 0 : Integer.parseInt(order.trim())));
        }
    }

    @Override
    public Collection<String> getExternalTranslationProvidersIds()
    {
        // This is the live key view, in contribution order.
        return attrs.keySet();
    }

    @Override
    public ExternalTranslationProviderAttrs getExternalTranslationProviderAttrs(String id)
    {
        return attrs.get(id);
    }

    @Override
    public IExternalTranslationProvider getExternalTranslationProvider(String id)
    {
        // A null id is checked here because ConcurrentHashMap.computeIfAbsent does not accept null
        // keys.
        IConfigurationElement element = id == null ? null : elements.get(id);
        if (element == null)
        {
            return null;
        }
        // The extension class is instantiated at most once per id. If creation fails, the
        // CoreException is wrapped and nothing is stored, so the next call tries again.
        return providers.computeIfAbsent(id, key -> {
            try
            {
                return (IExternalTranslationProvider)element.createExecutableExtension("class"); //$NON-NLS-1$
            }
            catch (CoreException e)
            {
                throw new TranslationServiceException(e.getMessage(), e);
            }
        });
    }

    @Override
    public Map<String, IExternalTranslationProvider> getAllExternalTranslationProviders()
    {
        Map<String, IExternalTranslationProvider> result = new LinkedHashMap<>();
        // Every provider gets instantiated here, so one that fails to load makes this whole call
        // throw.
        attrs.keySet().forEach(id -> result.put(id, getExternalTranslationProvider(id)));
        return result;
    }
}
