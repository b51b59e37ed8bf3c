package com.e1c.langtool;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.platform.TranslationOption;
import com.e1c.langtool.resource.ResourceTranslationSource;
import com.e1c.langtool.settings.FeatureSettings;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;

/**
 * Static translation helpers.
 */
public final class TranslationUtils
{
    private TranslationUtils()
    {
    }

    /**
     * Model strings are not translated into the languages that are for interface strings only.
     */
    public static boolean isValidFeatureForLanguage(FeatureSettings settings, TranslateLanguage language)
    {
        return !(settings.isModel() && language.getOption() == TranslationOption.INTERFACE_ONLY);
    }

    /**
     * The context key of a collected value, or the key itself when it is a context key; null for
     * any other key.
     */
    public static ContextTranslationKey getContextKey(TranslationKey key)
    {
        if (key instanceof FeatureValue)
        {
            return ((FeatureValue)key).getContextKey();
        }
        return key instanceof ContextTranslationKey ? (ContextTranslationKey)key : null;
    }

    /**
     * Adapts a selected element (a source, a resource, an adaptable or anything the adapter
     * manager adapts) to a translation source, or returns null.
     */
    public static TranslationSource getTranslationSource(Object element)
    {
        TranslationSource source = Adapters.adapt(element, TranslationSource.class);
        if (source == null)
        {
            IResource resource = Adapters.adapt(element, IResource.class);
            if (resource != null && resource.getType() != IResource.ROOT)
            {
                source = new ResourceTranslationSource(resource, resource.getProject());
            }
        }
        return source;
    }
}
