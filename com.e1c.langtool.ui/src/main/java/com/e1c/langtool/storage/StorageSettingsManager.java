/*
 * Builds a project's storage settings from its preferences: one edit storage and a list of read
 * storages. Each entry gets a description from its provider and a read-only flag from its storage
 * instance. getReadStorageIds gives the lookup order, with the edit storage first and no id listed
 * twice.
 */
package com.e1c.langtool.storage;

import com.e1c.langtool.platform.TranslatingProjectManager;
import com.e1c.langtool.storage.model.EditSettings;
import com.e1c.langtool.storage.model.ProjectStorageSettings;
import com.e1c.langtool.storage.model.StorageSettings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Reads the storage settings from the project's preferences: editStorage (default context),
 * readStorages (default common) and readOnlyStorages.
 */
public class StorageSettingsManager
    implements IStorageSettingsManager
{
    private final ITranslationStorageManager storageManager;

    public StorageSettingsManager(ITranslationStorageManager storageManager)
    {
        this.storageManager = storageManager;
    }

    @Override
    public ProjectStorageSettings getSettingsOrDefault(IProject project)
    {
        StorageID editId = getEditId(project);
        EditSettings edit = new EditSettings(editId, describe(project, editId), isReadOnly(project, editId));
        List<StorageSettings> reads = new ArrayList<>();
        for (StorageID id : getReadIds(project))
        {
            reads.add(new StorageSettings(id, describe(project, id), isReadOnly(project, id)));
        }
        return new ProjectStorageSettings(edit, reads);
    }

    @Override
    public List<StorageID> getReadStorageIds(IProject project)
    {
        List<StorageID> ids = new ArrayList<>();
        ids.add(getEditId(project));
        // Example: with editStorage unset and readStorages set to "common,context", the result is
        // context then common, because context from the read list is already present.
        getReadIds(project).stream().filter(id -> !ids.contains(id)).forEach(ids::add);
        return ids;
    }

    private static StorageID getEditId(IProject project)
    {
        StorageID id = StorageID.create(TranslatingProjectManager.getPreferences(project).get("editStorage", null)); //$NON-NLS-1$
        // A missing or blank editStorage preference falls back to the context storage.
        return id == null ? new StorageID(ContextStorageProvider.ID, null) : id;
    }

    private static List<StorageID> getReadIds(IProject project)
    {
        List<StorageID> ids = new ArrayList<>();
        String value = TranslatingProjectManager.getPreferences(project).get("readStorages", CommonStorageProvider.ID); //$NON-NLS-1$
        // Example: "common, ,context:x" gives common and context:x, because blank pieces are
        // skipped and create trims each part.
        for (String id : value.split(",")) //$NON-NLS-1$
        {
            if (!id.isBlank())
            {
                ids.add(StorageID.create(id));
            }
        }
        return ids;
    }

    private boolean isReadOnly(IProject project, StorageID id)
    {
        ITranslationStorageProvider.Storage storage = storageManager.getStorage(project, id);
        // An id whose provider is unknown has no storage, and it is reported as read-only.
        return storage == null || storage.isReadOnly();
    }

    private String describe(IProject project, StorageID id)
    {
        ITranslationStorageProvider provider = storageManager.getStorageProvider(id);
        // Without a provider, the description is the id's own string form.
        return provider == null ? id.toString() : provider.getStorageDescription(project, id.getSegment());
    }
}
