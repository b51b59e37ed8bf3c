package com.e1c.langtool.emf.naming;

import com.e1c.langtool.collector.FeatureKey;

import org.eclipse.emf.ecore.EObject;

/**
 * Names the features of model objects for translation.
 */
public interface ITranslationFeatureKeyProvider
{
    /**
     * The key of the given feature of the object: the names along its containment path plus the
     * feature name.
     */
    FeatureKey getFeatureKey(EObject object, String featureName);
}
