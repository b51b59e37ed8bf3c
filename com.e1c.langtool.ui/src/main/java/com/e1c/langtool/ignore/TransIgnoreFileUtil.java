/*
 * Turns .transignore text into the rules of a TransIgnoreFile and writes them back. load only
 * appends, so it expects a fresh rule set from createNew. save writes each rule through its
 * toString, the resource pattern, a space and the feature pattern, so a saved rule reads back as
 * the same pair as long as its feature pattern holds no space.
 */
package com.e1c.langtool.ignore;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads and writes .transignore files: one rule a line, the resource pattern and the feature key
 * pattern split at the last space; lines starting with # are comments.
 */
public final class TransIgnoreFileUtil
{
    private TransIgnoreFileUtil()
    {
    }

    /**
     * An empty rule set for the folder, given by its project-relative path.
     */
    public static TransIgnoreFile createNew(IPath folder)
    {
        return new TransIgnoreFile(folder);
    }

    /**
     * Adds to the rules already in the set and never clears them; getContents(true) reads the file
     * even when the workspace sees it as out of sync.
     */
    public static void load(TransIgnoreFile ignoreFile, IFile file) throws CoreException, IOException
    {
        try (BufferedReader reader =
            new BufferedReader(new InputStreamReader(file.getContents(true), StandardCharsets.UTF_8)))
        {
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                line = line.trim();
                // Splitting at the last space lets the resource pattern hold spaces. For example,
                // "Catalogs/My Goods Synonym" gives the resource "Catalogs/My Goods" and the
                // feature "Synonym", while "Catalogs/Goods" alone gives the feature "*", which
                // ignores every feature.
                int split = line.lastIndexOf(' ');
                if (!line.isEmpty() && !line.startsWith("#")) //$NON-NLS-1$
                {
                    // The resource part is trimmed again, so "a   b" gives "a" and "b".
                    ignoreFile.addLine(split < 0 ? new TransIgnoreFile.Rule(line, "*") //$NON-NLS-1$
                        : new TransIgnoreFile.Rule(line.substring(0, split).trim(), line.substring(split + 1)));
                }
            }
        }
    }

    public static void save(TransIgnoreFile ignoreFile, IFile file, IProgressMonitor monitor)
        throws CoreException, IOException
    {
        StringBuilder text = new StringBuilder();
        // Only rules are written, so comment lines and blank lines of a loaded file do not survive
        // a save.
        ignoreFile.getRules().forEach(rule -> text.append(rule).append('\n'));
        ByteArrayInputStream content = new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
        if (file.exists())
        {
            // KEEP_HISTORY keeps the previous contents in local history; create passes force true.
            file.setContents(content, IResource.KEEP_HISTORY, monitor);
        }
        else
        {
            file.create(content, true, monitor);
        }
    }
}
