package com.e1c.langtool.collector;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.settings.FeatureSettings;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One collected translatable string, equal to another by its context key and kind. Its local
 * strings map a language code to a translation of the value.
 */
public class FeatureValue
    implements TranslationKey
{
    private final ContextTranslationKey contextKey;
    private final boolean computedValue;
    private final boolean unknown;
    private final Map<String, String> localStrings = new ConcurrentHashMap<>();

    public FeatureValue(ContextTranslationKey contextKey, boolean computedValue, boolean unknown)
    {
        this.contextKey = contextKey;
        this.computedValue = computedValue;
        this.unknown = unknown;
    }

    public ContextTranslationKey getContextKey()
    {
        return contextKey;
    }

    /**
     * Whether the value is computed at run time, such as a message pattern with arguments.
     */
    public boolean isComputedValue()
    {
        return computedValue;
    }

    /**
     * Whether the value comes from a method that the collector does not know.
     */
    public boolean isUnknown()
    {
        return unknown;
    }

    public Map<String, String> getLocalStrings()
    {
        return localStrings;
    }

    @Override
    public FeatureSettings getFeatureSettings()
    {
        return contextKey.getFeatureSettings();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof FeatureValue && contextKey.equals(((FeatureValue)obj).contextKey)
            && computedValue == ((FeatureValue)obj).computedValue && unknown == ((FeatureValue)obj).unknown;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(contextKey, computedValue, unknown);
    }

    @Override
    public String toString()
    {
        return contextKey.toString();
    }
}
