/*
 * Knows two fixed providers, context and common. It caches one storage per project and storage id,
 * so every caller gets the same instance along with its file cache and listeners.
 */
package com.e1c.langtool.storage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

/**
 * The context and common storages of every project, one instance each.
 */
public class TranslationStorageManager
    implements ITranslationStorageManager
{
    private final Map<String, ITranslationStorageProvider> providers =
        Map.of(ContextStorageProvider.ID, new ContextStorageProvider(), CommonStorageProvider.ID,
            new CommonStorageProvider());
    private final Map<String, ITranslationStorageProvider.Storage> storages = new ConcurrentHashMap<>();

    @Override
    public ITranslationStorageProvider.Storage getStorage(IProject project, StorageID id)
    {
        ITranslationStorageProvider provider = getStorageProvider(id);
        if (provider == null)
        {
            return null;
        }
        // The cache key is the project name plus the id string, for example P/context or
        // P/common:x. computeIfAbsent on the concurrent map creates each storage only once.
        return storages.computeIfAbsent(project.getName() + '/' + id, k -> provider.createStorage(project, id));
    }

    @Override
    public List<StorageID> getStorageIds(IProject project)
    {
        // Every project gets the same list, with context first.
        return List.of(new StorageID(ContextStorageProvider.ID, null), new StorageID(CommonStorageProvider.ID, null));
    }

    @Override
    public ITranslationStorageProvider getStorageProvider(StorageID id)
    {
        return id == null ? null : providers.get(id.getProviderId());
    }
}
