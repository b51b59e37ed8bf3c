/*
 * Adds .transignore rules that exclude the selected files and folders from translation. execute
 * collects the IFile and IFolder items in the selection and keeps only those whose project the
 * project manager reports as translating. It groups them by the workspace path of their parent
 * folder. getResources first drops any file lying inside a selected folder, because the folder's
 * rule already covers it. For each parent folder, addIgnoreFile schedules a job that loads that
 * folder's .transignore if it exists, appends rules for resources that are not yet fully ignored,
 * and saves it.
 */
package com.e1c.langtool.internal.ui.commands;

import com.e1c.langtool.ignore.TransIgnoreFile;
import com.e1c.langtool.ignore.TransIgnoreFileUtil;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class IgnoreResourceTranslationHandler extends AbstractHandler
{

    @Inject
    private ITranslatingProjectManager projectManager;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {

        Map<IPath, List<IResource>> resources = getResources(event).stream()
            .filter((r) -> projectManager.getProject(r.getProject()).isTranslating())
            .collect(Collectors.groupingBy((r) -> r.getFullPath().removeLastSegments(1)));

        for (Map.Entry<IPath, List<IResource>> entry : resources.entrySet())
        {
            addIgnoreFile(entry.getKey(), entry.getValue());
        }

        return null;
    }

    private Collection<IResource> getResources(ExecutionEvent event)
    {
        Collection<IResource> items = Lists.newArrayList();
        ISelection selection = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().getSelection();
        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection sel = (IStructuredSelection)selection;
            Iterator<?> iterator = sel.iterator();
            while (iterator.hasNext())
            {
                Object item = iterator.next();
                if (item instanceof IFolder)
                {
                    items.add((IFolder)item);
                }
                else if (item instanceof IFile)
                {
                    items.add((IFile)item);
                }

            }
        }

        // These are the full paths of every selected folder, used to find selected files that sit
        // beneath one of them.
        List<IPath> folders = items.stream()
            .filter(IFolder.class::isInstance)
            .map(IResource::getFullPath)
            .collect(Collectors.toList());

        // Drop files that are already covered by a selected folder
        for (Iterator<IResource> iterator = items.iterator(); iterator.hasNext();)
        {
            IResource res = iterator.next();
            IPath path = res.getFullPath();
            if (res instanceof IFile)
            {
                if (folders.stream()
                    .anyMatch((f) -> f.isPrefixOf(path)))
                {
                    iterator.remove();
                }
            }
        }

        return items;
    }

    private void addIgnoreFile(IPath path, final List<IResource> values)
    {
        // path is a full workspace path here, so the file is resolved from the workspace root
        // rather than from a project.
        final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path.append(".transignore"));

        Job job = new Job("Saving ignore file")
        {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                // The model is created with the folder's project-relative path: for
                // /proj/src/.transignore that is src.
                TransIgnoreFile ignoreFile = TransIgnoreFileUtil.createNew(file.getProjectRelativePath()
                    .removeLastSegments(1));
                if (file.exists())
                {
                    try
                    {
                        TransIgnoreFileUtil.load(ignoreFile, file);
                    }
                    catch (CoreException | IOException e)
                    {
                        // A read failure is logged and ends the job before saving, so an
                        // unreadable file is left as it is.
                        String message = MessageFormat.format("Cannot read trans ignore file: {0}", file); //$NON-NLS-1$
                        IStatus status = UiPlugin.createErrorStatus(message, e);
                        UiPlugin.log(status);
                        return status;
                    }
                }

                for (IResource source : values)
                {
                    // Removing the parent's segments leaves the name relative to the ignore file's
                    // folder: /proj/src/a.txt minus the two segments of /proj/src gives a.txt.
                    IPath pathToIgnore = source.getFullPath().removeFirstSegments(path.segmentCount());
                    // Resources whose children are all ignored already, by a loaded rule or by one
                    // added earlier in this loop, are skipped, which keeps duplicate lines out.
                    if (!ignoreFile.ignoreAllChildren(source.getProjectRelativePath()))
                    {
                        if (source instanceof IFolder)
                        {
                            ignoreFile.addLine(new TransIgnoreFile.Rule(pathToIgnore.toString() + "/*", "*"));
                        }
                        else
                        {
                            ignoreFile.addLine(new TransIgnoreFile.Rule(pathToIgnore.toString(), "*"));
                        }
                    }
                }

                try
                {
                    TransIgnoreFileUtil.save(ignoreFile, file, monitor);
                }
                catch (CoreException | IOException e)
                {
                    return UiPlugin.createErrorStatus(
                        MessageFormat.format("Error while saving file: {0}", file.getFullPath()), e);
                }

                return Status.OK_STATUS;
            }

        };

        // The rule that serializes writers of this file is set only when the file already exists
        // and is accessible.
        if (file.isAccessible())
        {
            job.setRule(file);
        }
        job.schedule();
    }

}
