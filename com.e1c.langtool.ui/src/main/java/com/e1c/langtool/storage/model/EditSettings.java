package com.e1c.langtool.storage.model;

import com.e1c.langtool.storage.StorageID;

/**
 * The settings of the storage that translations are written to by default.
 */
public class EditSettings
    extends StorageSettings
{
    public EditSettings(StorageID storageId, String presentation, boolean readOnly)
    {
        super(storageId, presentation, readOnly);
    }
}
