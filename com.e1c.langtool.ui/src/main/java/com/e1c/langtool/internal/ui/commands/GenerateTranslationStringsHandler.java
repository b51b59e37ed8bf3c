/*
 * Opens the string-generation wizard for the translation sources the user has selected. execute
 * reads the workbench selection and getSelectedObjects groups it into a map from project to that
 * project's sources. The loop then opens one wizard dialog for the first non-null project key,
 * using a wizard obtained from the injected provider. A project selected on its own still gets an
 * entry with an empty source collection, so it opens the wizard too.
 */
package com.e1c.langtool.internal.ui.commands;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.ui.generatestring.GenerateTranslationStringsWizard;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class GenerateTranslationStringsHandler extends AbstractHandler
{

    /**
     * The wizard is supplied through injection, and getGenerateTranslationStringsWizard asks the
     * provider for one each time a dialog is opened.
     */
    @Inject
    private Provider<GenerateTranslationStringsWizard> provider;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {

        ISelection selection = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().getSelection();
        Map<IProject, Collection<TranslationSource>> projectSelection = getSelectedObjects(selection);

        // The map is a HashMap, so when several projects are selected the one handled is the first
        // in hash order, not in selection order; the break stops after one dialog.
        for (IProject project : projectSelection.keySet())
        {
            if (project == null)
            {
                continue;
            }

            GenerateTranslationStringsWizard wizard = getGenerateTranslationStringsWizard();
            wizard.init(project, projectSelection.get(project));
            WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveWorkbenchWindow(event).getShell(), wizard);
            dialog.open();
            break; // We can generate strings for only one project
        }

        return null;
    }

    /**
     * Returns translation sources of the given selection grouped by project.
     */
    private Map<IProject, Collection<TranslationSource>> getSelectedObjects(ISelection selection)
    {
        Map<IProject, Collection<TranslationSource>> projectSelection = Maps.newHashMap();

        // Selections that are not structured produce an empty map, and execute then opens nothing.
        if (selection == null || !(selection instanceof IStructuredSelection))
        {
            return projectSelection;
        }

        IStructuredSelection strucSelection = (IStructuredSelection)selection;

        // Collect selected translation sources by project as key
        Iterator<?> iterator = strucSelection.iterator();
        while (iterator.hasNext())
        {
            Object element = iterator.next();
            if (element instanceof IProject)
            {
                // An empty list is added only when the project is not yet a key, so sources
                // already collected for that project are kept.
                Collection<TranslationSource> elements = projectSelection.get(element);
                if (elements == null)
                {
                    projectSelection.put((IProject)element, Lists.newArrayList());
                }
                continue;
            }

            // Any other element is adapted to a translation source; elements that cannot be
            // adapted, or whose source has no project, are skipped, so sources never add a null
            // key.
            TranslationSource source = TranslationUtils.getTranslationSource(element);
            if (source == null || source.getProject() == null)
            {
                continue;
            }

            Collection<TranslationSource> elements = projectSelection.get(source.getProject());
            if (elements == null)
            {
                elements = Lists.newArrayList();
            }
            elements.add(source);
            // The put is needed because a newly created list is not in the map yet; for an
            // existing list it just stores the same list again.
            projectSelection.put(source.getProject(), elements);
        }
        return projectSelection;
    }

    private GenerateTranslationStringsWizard getGenerateTranslationStringsWizard()
    {
        return provider.get();
    }
}
