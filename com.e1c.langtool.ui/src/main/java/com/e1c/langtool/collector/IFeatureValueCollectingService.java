package com.e1c.langtool.collector;

import com.e1c.langtool.TranslationSource;

import java.util.function.BiConsumer;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Collects the translatable strings of a translation source.
 */
public interface IFeatureValueCollectingService
{
    /**
     * Hands every collected value, with the object it was read from, to the callback.
     *
     * @throws CollectingException when collecting fails and the parameters do not continue after
     *     the first error
     */
    void forEachCollected(TranslationSource source, ICollectingParameters parameters, IProgressMonitor monitor,
        BiConsumer<Object, FeatureValue> callback);
}
