package com.e1c.langtool.storage;

import com.e1c.langtool.storage.model.ProjectStorageSettings;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Gives the storage settings of projects.
 */
public interface IStorageSettingsManager
{
    /**
     * The project's settings, or the defaults; never null.
     */
    ProjectStorageSettings getSettingsOrDefault(IProject project);

    /**
     * The storages read when looking for a translation: the edit storage, then the read storages.
     */
    List<StorageID> getReadStorageIds(IProject project);
}
