package com.e1c.langtool.ignore;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.common.Pair;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Tells whether a value is ignored: a .transignore in the folder of its resource or in any folder
 * above it, up to the project, has a rule that covers it.
 */
public class IgnoreTranslationCheckingService
{
    private static final String FILE_NAME = ".transignore"; //$NON-NLS-1$

    private final Map<IPath, Pair<Long, TransIgnoreFile>> files = new ConcurrentHashMap<>();

    public boolean ignoreTranslation(IProject project, ContextTranslationKey key, IProgressMonitor monitor)
    {
        for (IPath folder = key.getResourceId().removeLastSegments(1);; folder = folder.removeLastSegments(1))
        {
            TransIgnoreFile ignoreFile = getIgnoreFile(project.getFile(folder.append(FILE_NAME)), folder);
            if (ignoreFile != null && ignoreFile.ignore(key.getResourceId(), key.getFeatureKey()))
            {
                return true;
            }
            if (folder.isEmpty() || monitor.isCanceled())
            {
                return false;
            }
        }
    }

    /**
     * The rules of the file, read again when it changed; null when it does not exist or cannot be
     * read.
     */
    private TransIgnoreFile getIgnoreFile(IFile file, IPath folder)
    {
        if (!file.exists())
        {
            return null;
        }
        Pair<Long, TransIgnoreFile> cached = files.get(file.getFullPath());
        if (cached != null && cached.getKey() == file.getModificationStamp())
        {
            return cached.getValue();
        }
        TransIgnoreFile ignoreFile = TransIgnoreFileUtil.createNew(folder);
        try
        {
            TransIgnoreFileUtil.load(ignoreFile, file);
        }
        catch (CoreException | IOException e)
        {
            return null;
        }
        files.put(file.getFullPath(), new Pair<>(file.getModificationStamp(), ignoreFile));
        return ignoreFile;
    }
}
