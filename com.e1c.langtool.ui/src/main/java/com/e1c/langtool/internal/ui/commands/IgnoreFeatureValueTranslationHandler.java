/*
 * Adds .transignore rules so that selected feature values are left out of translation checking.
 * execute takes the project from the active part and gathers FeatureValue objects from the
 * selection, either directly or through IFeatureValueItem tree items. It drops values the ignore
 * service already ignores and groups the rest by the folder of their resource. For each folder,
 * addIgnoreFile schedules a background job that loads that folder's existing .transignore if there
 * is one, appends one rule per value not yet covered, and saves the file. The jobs run
 * asynchronously, after execute has returned.
 */
package com.e1c.langtool.internal.ui.commands;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.ignore.IgnoreTranslationCheckingService;
import com.e1c.langtool.ignore.TransIgnoreFile;
import com.e1c.langtool.ignore.TransIgnoreFileUtil;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.ui.tree.IFeatureValueItem;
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
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class IgnoreFeatureValueTranslationHandler extends AbstractHandler
{

    @Inject
    private IgnoreTranslationCheckingService ignoreService;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {

        // If the active part does not adapt to a project there is nowhere to write rules, so the
        // command does nothing.
        @Nullable
        IProject project = HandlerUtil.getActivePart(event).getAdapter(IProject.class);

        if (project == null)
        {
            return null;
        }

        // The grouping key is the resource id without its last segment: a value of resource a/b/c
        // lands in group a/b and is written to a/b/.transignore in the project, so each group gets
        // one ignore file.
        Map<IPath, List<FeatureValue>> values = getFeatureValues(event).stream()
            .filter((fv) -> !ignoreService.ignoreTranslation(project, fv.getContextKey(), new NullProgressMonitor()))
            .collect(Collectors.groupingBy((fv) -> fv.getContextKey().getResourceId().removeLastSegments(1)));

        for (Map.Entry<IPath, List<FeatureValue>> entry : values.entrySet())
        {
            addIgnoreFile(project, entry.getKey(), entry.getValue());
        }

        return null;
    }

    private void addIgnoreFile(IProject project, IPath path, final Collection<FeatureValue> values)
    {
        // The group path is resolved against the project here, so it is treated as
        // project-relative.
        final IFile file = project.getFile(path.append(".transignore"));

        Job job = new Job("Saving ignore file")
        {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                // The job starts from an empty model for the folder and loads the existing file
                // into it, so rules already in the file survive the save.
                TransIgnoreFile ignoreFile = TransIgnoreFileUtil.createNew(path);
                if (file.exists())
                {
                    try
                    {
                        TransIgnoreFileUtil.load(ignoreFile, file);
                    }
                    catch (CoreException | IOException e)
                    {
                        // A read failure is logged and ends the job before saving, so a file that
                        // could not be loaded is not overwritten.
                        String message = MessageFormat.format("Cannot read trans ignore file: {0}", file); //$NON-NLS-1$
                        IStatus status = UiPlugin.createErrorStatus(message, e);
                        UiPlugin.log(status);
                        return status;
                    }
                }

                for (FeatureValue source : values)
                {
                    IPath resource = source.getContextKey().getResourceId();
                    // Values already matched by a loaded rule, or by a rule added earlier in this
                    // loop, are skipped, so no duplicate rules are written.
                    if (!ignoreFile.ignore(source.getContextKey().getResourceId(),
                        source.getContextKey().getFeatureKey()))
                    {
                        // The rule names only the resource's last segment, because the ignore file
                        // sits in that resource's folder, and pairs it with the feature key as
                        // text.
                        ignoreFile.addLine(new TransIgnoreFile.Rule(resource.lastSegment(),
                            source.getContextKey().getFeatureKey().toString()));
                    }
                }

                try
                {
                    TransIgnoreFileUtil.save(ignoreFile, file, monitor);
                }
                catch (CoreException | IOException e)
                {
                    // A save failure is returned as the job's status; unlike a read failure, it is
                    // not logged here.
                    return UiPlugin.createErrorStatus(
                        MessageFormat.format("Error while saving file: {0}", file.getFullPath()), e);
                }

                return Status.OK_STATUS;
            }

        };

        // The scheduling rule, which keeps jobs writing the same file from running together, is
        // set only when the file already exists and is accessible; otherwise the job runs without
        // a rule.
        if (file.isAccessible())
        {
            job.setRule(file);
        }
        job.schedule();
    }

    private Collection<FeatureValue> getFeatureValues(ExecutionEvent event)
    {
        Collection<FeatureValue> items = Lists.newArrayList();
        ISelection selection = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().getSelection();
        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection sel = (IStructuredSelection)selection;
            Iterator<?> iterator = sel.iterator();
            while (iterator.hasNext())
            {
                Object item = iterator.next();
                // Other kinds of selected objects are ignored.
                if (item instanceof FeatureValue)
                {
                    items.add((FeatureValue)item);
                }
                else if (item instanceof IFeatureValueItem)
                {
                    items.add(((IFeatureValueItem)item).getFeatureValue());
                }

            }
        }
        return items;
    }
}
