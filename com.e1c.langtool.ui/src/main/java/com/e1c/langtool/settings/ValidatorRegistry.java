package com.e1c.langtool.settings;

/**
 * Gives the validator of a kind of feature.
 */
public class ValidatorRegistry
{
    /**
     * Never null.
     */
    public FeatureValueValidator getValidator(FeatureSettings settings)
    {
        return new FeatureValueValidator(settings);
    }
}
