/*
 * Gives the UI tests shared helpers. They build projects with translation settings, write files in
 * ISO-8859-1, and collect feature values through the injected collecting service. They also drive
 * SWT by dispatching events until a condition holds, find and press buttons in dialogs, and read
 * private fields by reflection. The mutable Params supplies the collecting parameters; by default
 * it collects model and interface strings of the given resource only. The helpers that call
 * Display.getCurrent must run on the display thread.
 */
package com.e1c.langtool.ui.tests;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.resource.ResourceTranslationSource;
import com.e1c.langtool.ui.TranslationsView;
import com.e1c.langtool.ui.collector.FeatureValueCollectingResult;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Creates workspace projects for the tests and collects their strings through the plug-in's
 * service.
 */
final class TestProjects
{
    /**
     * Holds four keys. The third carries a {0} placeholder and the last has an empty value.
     */
    static final String MESSAGES = "button.ok=OK\nbutton.cancel=Cancel\ndialog.message=File {0} not found\nempty=\n"; //$NON-NLS-1$

    /**
     * Holds an Ecore package with one documentation annotation and one class. StorageTest expects
     * that collecting it yields at least one value whose feature settings are a model feature.
     */
    static final String MODEL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
        + "<ecore:EPackage xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\"" //$NON-NLS-1$
        + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:ecore=\"http://www.eclipse.org/emf/2002/Ecore\"" //$NON-NLS-1$
        + " name=\"library\" nsURI=\"http://example.org/library\" nsPrefix=\"library\">\n" //$NON-NLS-1$
        + "<eAnnotations source=\"http://www.eclipse.org/emf/2002/GenModel\"><details key=\"documentation\" value=\"Books\"/></eAnnotations>\n" //$NON-NLS-1$
        + "<eClassifiers xsi:type=\"ecore:EClass\" name=\"Book\"/>\n</ecore:EPackage>\n"; //$NON-NLS-1$

    private TestProjects()
    {
    }

    /**
     * A new project with the given translation settings (no settings for null).
     */
    static IProject create(String name, String settings) throws CoreException
    {
        // An existing project of the same name is deleted with its contents, so each call starts
        // from an empty project.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (project.exists())
        {
            project.delete(true, true, null);
        }
        project.create(null);
        project.open(null);
        if (settings != null)
        {
            write(project.getFile(".settings/com.e1c.langtool.prefs"), settings); //$NON-NLS-1$
        }
        return project;
    }

    static String translating(String extra)
    {
        // English is the default language, German and Russian are interface languages, and only
        // German is a model language. Extra is appended as is, so it needs its own trailing
        // newline, as in translating("readOnlyStorages=common\n").
        return "translating=true\ndefaultLanguage=en\ninterfaceLanguages=de,ru\nmodelLanguages=de\n" + extra; //$NON-NLS-1$
    }

    static IFile write(IFile file, String content) throws CoreException
    {
        // ISO-8859-1 matches what Properties.load(InputStream) reads. Characters outside Latin-1
        // become '?' in the file.
        ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.ISO_8859_1));
        // Missing folders are made first, since creating a file fails under a folder that does not
        // exist.
        mkdirs(file.getParent());
        if (file.exists())
        {
            // With force set to true, the write goes ahead even when the resource is out of sync
            // with the file system.
            file.setContents(in, true, false, null);
        }
        else
        {
            file.create(in, true, null);
        }
        return file;
    }

    private static void mkdirs(IContainer container) throws CoreException
    {
        // Recursion stops at the project or the workspace root, which are not folders, and at the
        // first folder that exists. Parents are created before their children.
        if (container instanceof IFolder && !container.exists())
        {
            mkdirs(container.getParent());
            ((IFolder)container).create(true, true, null);
        }
    }

    /**
     * The entries of a translation file of the project; none when it does not exist.
     */
    static Properties translations(IProject project, String path) throws Exception
    {
        IFile file = project.getFile(path);
        Properties properties = new Properties();
        if (file.exists())
        {
            properties.load(file.getContents());
        }
        return properties;
    }

    static Params params()
    {
        return new Params();
    }

    static List<FeatureValue> collect(IResource resource, ICollectingParameters parameters)
    {
        // A concurrent set accepts callbacks from more than one thread, and equal values are kept
        // once. The returned list has no fixed order, which is why StorageTest sorts it.
        Set<FeatureValue> values = ConcurrentHashMap.newKeySet();
        // The resource acts as its own translation source within its project.
        UiPlugin.getDefault().getInjector().getInstance(IFeatureValueCollectingService.class).forEachCollected(
            new ResourceTranslationSource(resource, resource.getProject()), parameters, new NullProgressMonitor(),
            (source, value) -> values.add(value));
        return new ArrayList<>(values);
    }

    /**
     * The "resource:key=value" form of the values, sorted.
     */
    static Set<String> keys(Collection<FeatureValue> values)
    {
        Set<String> result = new TreeSet<>();
        // For example, resource id r, key a.ok and value OK give r:a.ok=OK. The TreeSet sorts
        // these strings and drops duplicates.
        values.forEach(v -> result.add(v.getContextKey().getResourceId() + ":" + v.getContextKey().getFeatureKey() //$NON-NLS-1$
            + "=" + v.getContextKey().getValue())); //$NON-NLS-1$
        return result;
    }

    /**
     * Runs the display's events until the condition holds or the time is up.
     */
    static boolean waitFor(java.util.function.BooleanSupplier condition)
    {
        Display display = Display.getCurrent();
        // Gives up after 20 seconds and then returns the condition's last value.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end)
        {
            // SWT runs the asynchronous runnables only once no other event is pending.
            while (display.readAndDispatch())
            {
                // dispatches
            }
            if (condition.getAsBoolean())
            {
                return true;
            }
            // A 50 ms timer wakes sleep, so the condition is checked at least that often even when
            // no event arrives.
            display.timerExec(50, () -> {
            });
            display.sleep();
        }
        return condition.getAsBoolean();
    }

    /**
     * Presses the button whose text starts with the prefix in the next dialog that opens, once
     * it has had the time to show its values.
     */
    static List<String> pressLater(String prefix)
    {
        return pressLater(prefix, false);
    }

    /**
     * With close, the dialog that holds the button is closed instead, as Escape does.
     */
    static List<String> pressLater(String prefix, boolean close)
    {
        // Filled later on the display thread, so the caller reads it only after the dialog has
        // been handled.
        List<String> texts = new ArrayList<>();
        Display display = Display.getCurrent();
        // The first look comes 500 ms after the call. Until the button appears, it retries every
        // 100 ms, up to 101 runs in all, about ten and a half seconds.
        display.timerExec(500, new Runnable()
        {
            private int tries;

            @Override
            public void run()
            {
                // Every open shell is searched, not only the active one. Labels of shells searched
                // before the match are gathered too.
                for (Shell shell : display.getShells())
                {
                    for (Control control : TranslationRootPreferencePageTest.controls(shell))
                    {
                        if (control instanceof Label)
                        {
                            texts.add(((Label)control).getText());
                        }
                        if (isButton(control, prefix))
                        {
                            if (close)
                            {
                                // Closing the shell ends the dialog without running the button's
                                // listeners.
                                control.getShell().close();
                            }
                            else
                            {
                                control.notifyListeners(SWT.Selection, new Event());
                            }
                            return;
                        }
                    }
                }
                // Texts gathered on a failed attempt are dropped, so only the pass that finds the
                // button is kept.
                texts.clear();
                if (tries++ < 100)
                {
                    display.timerExec(100, this);
                }
            }
        });
        return texts;
    }

    /**
     * The first button under the parent whose text, mnemonics left out, starts with the prefix.
     */
    static Button button(Composite parent, String prefix)
    {
        // Throws NoSuchElementException when no button matches.
        return (Button)TranslationRootPreferencePageTest.controls(parent).stream().filter(c -> isButton(c, prefix))
            .findFirst().get();
    }

    /**
     * Presses that button as a click does.
     */
    static void click(Composite parent, String prefix)
    {
        button(parent, prefix).notifyListeners(SWT.Selection, new Event());
    }

    private static boolean isButton(Control control, String prefix)
    {
        // Ampersands are removed before the comparison, so a button labelled &OK matches the
        // prefix OK.
        return control instanceof Button && ((Button)control).getText().replace("&", "").startsWith(prefix); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Selects the resources in the Project Explorer and waits until the view has collected them.
     */
    static void select(IWorkbenchPage page, TranslationsView view, Object... resources) throws Exception
    {
        // The window has the keyboard focus, as it has for a user.
        page.getWorkbenchWindow().getShell().forceActive();
        // Showing and activating the explorer starts the collection of its former selection, which
        // the next step waits for.
        IViewPart explorer = page.showView(IPageLayout.ID_PROJECT_EXPLORER);
        page.activate(explorer);
        // As a user's pause does, lets the collection of the explorer's former selection, which its
        // activation starts, end before the new selection is made.
        assertTrue(waitFor(() -> Job.getJobManager().find(view).length == 0));
        ((ISetSelectionTarget)explorer).selectReveal(new StructuredSelection(resources));
        // Done when no job of the view's family is left and the view's collectingResult has the
        // first given resource as its source. Further resources are not checked.
        assertTrue(waitFor(() -> {
            FeatureValueCollectingResult result = field(view, "collectingResult"); //$NON-NLS-1$
            return Job.getJobManager().find(view).length == 0 && result != null
                && result.getSourceObject() instanceof ResourceTranslationSource
                && ((ResourceTranslationSource)result.getSourceObject()).getResource().equals(resources[0]);
        }));
        // The Translations view is made active again, so the test acts on it afterwards.
        page.activate(view);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name)
    {
        // Walks from the runtime class up through its superclasses, so a private field of a base
        // class is found. When a subclass hides a field of the same name, the subclass's field
        // wins.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
        {
            try
            {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T)field.get(target);
            }
            catch (NoSuchFieldException e)
            {
                // looks in the superclass
            }
            catch (ReflectiveOperationException e)
            {
                // Other reflection failures, such as denied access, are rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
        // No class in the chain declares a field of that name.
        throw new IllegalArgumentException(name);
    }

    /**
     * The first tree item whose first column shows the text, or null.
     */
    static TreeItem item(TreeViewer viewer, String text)
    {
        // Expands every node first, so that children exist as items.
        viewer.expandAll();
        // This is a breadth-first search: the list grows while it is scanned, so an item nearer
        // the root wins over a deeper item with the same text.
        List<TreeItem> items = new ArrayList<>(List.of(viewer.getTree().getItems()));
        for (int i = 0; i < items.size(); i++)
        {
            if (text.equals(items.get(i).getText(0)))
            {
                return items.get(i);
            }
            items.addAll(List.of(items.get(i).getItems()));
        }
        return null;
    }

    /**
     * Collecting parameters that the tests set as they need.
     */
    static class Params
        implements ICollectingParameters
    {
        /**
         * By default Params collects only the given resource, with model and interface strings, no
         * empty values and no child objects. It stops at the first error and accepts any model
         * type.
         */
        boolean subResources;
        boolean model = true;
        boolean interfaceStrings = true;
        boolean empty;
        boolean children;
        boolean continueAfterError;
        CollectModelType type = CollectModelType.ANY;
        final List<Exception> errors = new ArrayList<>();

        @Override
        public boolean useCache()
        {
            // With no cache, each collection reads the current files.
            return false;
        }

        @Override
        public boolean isContinueAfterFirstError()
        {
            return continueAfterError;
        }

        @Override
        public boolean isCollectSubResources()
        {
            return subResources;
        }

        @Override
        public boolean isCollectModelStrings()
        {
            return model;
        }

        @Override
        public boolean isCollectInterfaceStrings()
        {
            return interfaceStrings;
        }

        @Override
        public boolean isCollectEmptyValue()
        {
            return empty;
        }

        @Override
        public boolean isCollectChildObjects()
        {
            return children;
        }

        @Override
        public Collection<TranslateLanguage> getLanguages()
        {
            return List.of();
        }

        @Override
        public Collection<Exception> getErrors()
        {
            // Returns the live list, so a test sees whatever is added to it.
            return errors;
        }

        @Override
        public CollectModelType getCollectModelType()
        {
            return type;
        }
    }
}
