package com.e1c.langtool.storage.model;

import com.e1c.langtool.storage.StorageID;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The storage settings of a project: its edit storage and its read storages.
 */
public class ProjectStorageSettings
{
    private final EditSettings edit;
    private final List<StorageSettings> readStorageSettings;

    public ProjectStorageSettings(EditSettings edit, List<StorageSettings> readStorageSettings)
    {
        this.edit = edit;
        this.readStorageSettings = readStorageSettings;
    }

    public EditSettings getEdit()
    {
        return edit;
    }

    public List<StorageSettings> getReadStorageSettings()
    {
        return readStorageSettings;
    }

    /**
     * The settings of the edit and read storages by their ids.
     */
    public Map<StorageID, StorageSettings> allStorageSettings()
    {
        Map<StorageID, StorageSettings> result = new LinkedHashMap<>();
        readStorageSettings.forEach(settings -> result.put(settings.getStorageId(), settings));
        result.put(edit.getStorageId(), edit);
        return result;
    }
}
