package com.e1c.langtool.query;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.storage.StorageID;

/**
 * A query for a collected value, with where its translation is stored.
 */
public interface IContextTranslationQuery
    extends ISingleTranslationQuery
{
    FeatureValue getFeatureValue();

    StorageID getStorageId();

    String getProjectName();
}
