package com.e1c.langtool;

import com.e1c.langtool.settings.FeatureSettings;

/**
 * What a translation is stored for: a feature of a resource with its source value.
 */
public interface TranslationKey
{
    FeatureSettings getFeatureSettings();
}
