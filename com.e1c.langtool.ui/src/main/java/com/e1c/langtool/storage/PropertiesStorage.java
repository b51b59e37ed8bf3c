/*
 * Implements a storage over workspace properties files and leaves subclasses to pick the file and
 * the entry name for a key. Each file's parsed contents are cached with the file's modification
 * stamp. Reads reuse the cache only while that stamp is unchanged, and writes save the file and
 * refresh the cache. File access runs under the storage's own lock, while listeners are notified
 * after a successful write, outside that lock.
 */
package com.e1c.langtool.storage;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.platform.TranslatingProjectManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * A storage that keeps translations in *.properties files of the workspace. A file is read again
 * when it was changed, by hand or otherwise.
 */
public abstract class PropertiesStorage
    implements ITranslationStorageProvider.Storage
{
    private final IProject project;
    private final StorageID id;
    /**
     * Copy-on-write, so listeners can be added or removed while a notification is iterating over
     * them.
     */
    private final Set<IStorageValueChangedListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Maps each file to its modification stamp and parsed properties. The cached Properties object
     * is handed out and mutated in place, and both callers of read hold this storage's lock while
     * using it.
     */
    private final Map<IFile, Pair<Long, Properties>> files = new ConcurrentHashMap<>();

    protected PropertiesStorage(IProject project, StorageID id)
    {
        this.project = project;
        this.id = id;
    }

    /**
     * The file that holds the translation of the key into the language, or null when this storage
     * cannot hold it.
     */
    protected abstract IFile getFile(ContextTranslationKey key, TranslateLanguage language);

    /**
     * The entry of the translation in its file.
     */
    protected abstract String getEntry(ContextTranslationKey key);

    @Override
    public StorageID getId()
    {
        return id;
    }

    @Override
    public boolean isReadOnly()
    {
        // The setting is read on every call, so a change to readOnlyStorages takes effect without
        // rebuilding the storage.
        return TranslatingProjectManager.getList(project, "readOnlyStorages").contains(id.toString()); //$NON-NLS-1$
    }

    @Override
    public synchronized String getTranslation(TranslationKey key, TranslateLanguage language)
    {
        ContextTranslationKey contextKey = TranslationUtils.getContextKey(key);
        IFile file = getFile(contextKey, language);
        // A null file means the subclass cannot hold this key, and that reads as no translation.
        return file == null ? null : read(file).getProperty(getEntry(contextKey));
    }

    @Override
    public void setTranslation(TranslationKey key, TranslateLanguage language, String translation)
    {
        // Both checks run before the lock and before any file access, so a refused write changes
        // nothing and notifies no one.
        if (isReadOnly())
        {
            throw new IllegalStateException("Read-only storage " + id); //$NON-NLS-1$
        }
        ContextTranslationKey contextKey = TranslationUtils.getContextKey(key);
        IFile file = getFile(contextKey, language);
        if (file == null)
        {
            throw new IllegalArgumentException("Storage " + id + " cannot hold " + contextKey); //$NON-NLS-1$ //$NON-NLS-2$
        }
        synchronized (this)
        {
            Properties properties = read(file);
            // Removing an entry that is not there writes no file and sends no event.
            if (translation == null && !properties.containsKey(getEntry(contextKey)))
            {
                return;
            }
            if (translation == null)
            {
                properties.remove(getEntry(contextKey));
            }
            else
            {
                properties.setProperty(getEntry(contextKey), translation);
            }
            write(file, properties);
        }
        // The event carries the caller's key, not the context key. Listeners run after the lock is
        // released, so a listener that reads this storage back is not nested inside the write's
        // critical section.
        StorageValueChangeEvent event = new StorageValueChangeEvent(this, key, language, translation);
        listeners.forEach(listener -> listener.changed(event));
    }

    @Override
    public void addValueChangedListener(IStorageValueChangedListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeValueChangedListener(IStorageValueChangedListener listener)
    {
        listeners.remove(listener);
    }

    private Properties read(IFile file)
    {
        Pair<Long, Properties> cached = files.get(file);
        // Any edit to the file changes its stamp, so a mismatch or a missing cache entry forces a
        // reload. A file that does not exist gives empty properties, and those are cached too.
        if (cached != null && cached.getKey() == file.getModificationStamp())
        {
            return cached.getValue();
        }
        Properties properties = new Properties();
        if (file.exists())
        {
            try (InputStream in = file.getContents(true))
            {
                properties.load(in);
            }
            catch (CoreException | IOException e)
            {
                // Load failures become unchecked exceptions that carry the cause.
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        files.put(file, new Pair<>(file.getModificationStamp(), properties));
        return properties;
    }

    private void write(IFile file, Properties properties)
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // With a null header, store still writes its date comment line before the entries.
            properties.store(out, null);
            ByteArrayInputStream content = new ByteArrayInputStream(out.toByteArray());
            if (file.exists())
            {
                // KEEP_HISTORY keeps the previous contents in the workspace local history.
                file.setContents(content, IResource.KEEP_HISTORY, null);
            }
            else
            {
                // The parent folders of a new file may not exist yet, so they are created first.
                createFolders(file.getParent());
                file.create(content, true, null);
            }
            // The cache is updated with the stamp after the write, so the next read does not
            // reload the file just written.
            files.put(file, new Pair<>(file.getModificationStamp(), properties));
        }
        catch (CoreException | IOException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static void createFolders(IContainer container) throws CoreException
    {
        // Recursion climbs until it reaches an existing container or a non-folder, then creates
        // the missing folders from the top down.
        if (container instanceof IFolder && !container.exists())
        {
            createFolders(container.getParent());
            ((IFolder)container).create(true, true, null);
        }
    }
}
