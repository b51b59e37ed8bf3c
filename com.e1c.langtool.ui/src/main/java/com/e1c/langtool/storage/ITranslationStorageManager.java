package com.e1c.langtool.storage;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Gives the translation storages of projects.
 */
public interface ITranslationStorageManager
{
    /**
     * The storage, the same one each time, or null when no provider has its id.
     */
    ITranslationStorageProvider.Storage getStorage(IProject project, StorageID id);

    /**
     * Every storage of the project.
     */
    List<StorageID> getStorageIds(IProject project);

    ITranslationStorageProvider getStorageProvider(StorageID id);
}
