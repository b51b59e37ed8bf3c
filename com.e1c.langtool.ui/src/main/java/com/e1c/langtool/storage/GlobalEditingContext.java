/*
 * Routes reads and writes of one project's translations through a storage manager. Calls go either
 * to a named storage or, for a null id, across the manager's storages in the order it lists them.
 * Removal goes through the write path with a null value, which a storage treats as deletion.
 */
package com.e1c.langtool.storage;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;

import org.eclipse.core.resources.IProject;

/**
 * Reads and writes translations in any storage of a project. A null storage id reads the first
 * storage that has a translation and writes the first storage of the project.
 */
public class GlobalEditingContext
    implements IEditingContext
{
    private final IProject project;
    private final ITranslationStorageManager storageManager;

    public GlobalEditingContext(IProject project, ITranslationStorageManager storageManager)
    {
        this.project = project;
        this.storageManager = storageManager;
    }

    @Override
    public IProject getProject()
    {
        return project;
    }

    @Override
    public String getTranslation(StorageID storage, TranslationKey key, TranslateLanguage language)
    {
        if (storage != null)
        {
            // A storage id whose provider the manager does not know yields null here, not an
            // error.
            ITranslationStorageProvider.Storage found = storageManager.getStorage(project, storage);
            return found == null ? null : found.getTranslation(key, language);
        }
        for (StorageID id : storageManager.getStorageIds(project))
        {
            // The recursive call passes a non-null id, so each step takes the named-storage
            // branch. The first non-null translation wins: when context is listed before common, a
            // context translation hides the common one.
            String translation = getTranslation(id, key, language);
            if (translation != null)
            {
                return translation;
            }
        }
        return null;
    }

    @Override
    public void setTranslation(StorageID storage, TranslationKey key, TranslateLanguage language, String value)
    {
        // A null id writes to whichever id the manager lists first.
        storageManager.getStorage(project, storage == null ? storageManager.getStorageIds(project).get(0) : storage)
            .setTranslation(key, language, value);
    }

    @Override
    public void removeTranslation(StorageID storage, TranslationKey key, TranslateLanguage language)
    {
        setTranslation(storage, key, language, null);
    }
}
