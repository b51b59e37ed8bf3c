package com.e1c.langtool.storage.model;

import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.storage.CommonStorageProvider;

/**
 * Static storage settings helpers.
 */
public final class StorageSettingsUtils
{
    private StorageSettingsUtils()
    {
    }

    /**
     * Whether the storage can hold translations of such features: the common storage holds none
     * that prefers the context storage.
     */
    public static boolean canStoreFeature(StorageSettings storage, FeatureSettings settings)
    {
        return !CommonStorageProvider.ID.equals(storage.getStorageId().getProviderId()) || !settings.isPreferContext();
    }
}
