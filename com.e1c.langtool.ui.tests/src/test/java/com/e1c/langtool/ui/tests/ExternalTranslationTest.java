/*
 * Drives the external translation UI against the "glossary" provider: the assist view, the
 * provider's own view and preference pages, and the IExternalTranslationManager they use. The
 * manager and the glossary translation cache come from the UI plug-in's injector once per test
 * instance. createProject empties the cache so that size assertions count only what the current
 * test adds. closeViews undoes the UI state after each test: it closes editors, hides whichever of
 * the three views are open and resets the showLanguagesInTree preference that one test sets.
 * Background results are awaited with TestProjects.waitFor, and private widgets are reached with
 * TestProjects.field.
 */
package com.e1c.langtool.ui.tests;

import static com.e1c.langtool.ui.tests.TestProjects.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.external.IExternalTranslationManager;
import com.e1c.langtool.external.InvalidLanguagesException;
import com.e1c.langtool.external.LocaleUtils;
import com.e1c.langtool.external.cache.ITranslationCacheManager;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.query.SingleTranslationQuery;
import com.e1c.langtool.ui.TranslationsView;
import com.e1c.langtool.ui.common.combo.IComboBox;
import com.e1c.langtool.ui.external.ExternalTranslationView;
import com.e1c.langtool.ui.external.TranslationAssistView;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The translation views ask the glossary stand-in provider through the translation manager.
 */
public class ExternalTranslationTest
{
    private final IExternalTranslationManager manager =
        UiPlugin.getDefault().getInjector().getInstance(IExternalTranslationManager.class);
    /**
     * The glossary provider's cache; it is emptied before each test so that size() reflects only
     * the current test.
     */
    private final ITranslationCacheManager.ITranslationCache cache = UiPlugin.getDefault().getInjector()
        .getInstance(ITranslationCacheManager.class).getCacheByProviderId("glossary"); //$NON-NLS-1$
    private IProject project;
    private IWorkbenchPage page;

    @BeforeEach
    public void createProject() throws Exception
    {
        project = TestProjects.create("external", TestProjects.translating("")); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.write(project.getFile("src/messages.properties"), TestProjects.MESSAGES); //$NON-NLS-1$
        page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        cache.removeAll();
    }

    @AfterEach
    public void closeViews()
    {
        page.closeAllEditors(false);
        // findView returns null for views the test did not open, so only the open ones are hidden.
        for (String id : List.of(TranslationAssistView.ID, TranslationsView.ID, "glossary.translator.view")) //$NON-NLS-1$
        {
            IViewPart view = page.findView(id);
            if (view != null)
            {
                page.hideView(view);
            }
        }
        // Resets the preference that the first test changes, so later tests start from its default
        // value.
        UiPlugin.getDefault().getPreferenceStore().setToDefault("showLanguagesInTree"); //$NON-NLS-1$
    }

    @Test
    public void assistViewTranslatesLanguageRowAndStoresDoubleClickedTranslation() throws Exception
    {
        // Both preferences are set before the views open; with them the tree lookup below finds a
        // German child row under the cancel row.
        UiPlugin.getDefault().getPreferenceStore().setValue("translationAssistProviders", "glossary"); //$NON-NLS-1$ //$NON-NLS-2$
        UiPlugin.getDefault().getPreferenceStore().setValue("showLanguagesInTree", 1); //$NON-NLS-1$
        TranslationAssistView assist = (TranslationAssistView)page.showView(TranslationAssistView.ID);
        // TranslationAssistView is passed as an ExternalTranslationView, so its source-language
        // combo shows when the languages have arrived.
        assertTrue(waitFor(() -> languagesLoaded(assist)));
        // Turns auto-translation on, after which selecting a language row is enough to fill the
        // translation table.
        TestProjects.<IAction>field(assist, "autoTranslatableAction").setChecked(true); //$NON-NLS-1$
        TranslationsView view = (TranslationsView)page.showView(TranslationsView.ID);
        TestProjects.select(page, view, project.getFile("src/messages.properties")); //$NON-NLS-1$
        TreeViewer viewer = TestProjects.field(view, "viewer"); //$NON-NLS-1$
        assertTrue(waitFor(() -> TestProjects.item(viewer, "cancel") != null)); //$NON-NLS-1$
        TreeItem german = List.of(TestProjects.item(viewer, "cancel").getItems()).stream() //$NON-NLS-1$
            .filter(i -> i.getText(0).contains("German")).findFirst().get(); //$NON-NLS-1$
        // Selecting the German child row of button.cancel makes the assist view show translations
        // for that language.
        viewer.setSelection(new StructuredSelection(german.getData()));

        TableViewer translations = TestProjects.field(assist, "translationTableViewer"); //$NON-NLS-1$
        assertTrue(waitFor(() -> translations.getTable().getItemCount() > 0));
        assertEquals("Abbrechen", translations.getTable().getItem(0).getText()); //$NON-NLS-1$
        translations.getTable().setSelection(0);
        // A DefaultSelection event is what a double-click sends; applying the first translation
        // creates messages_de.properties.
        translations.getTable().notifyListeners(SWT.DefaultSelection, new Event());
        assertTrue(waitFor(() -> project.getFile("src/messages_de.properties").exists())); //$NON-NLS-1$
    }

    @Test
    public void translationAppliedFromProviderJobReachesCellEditor() throws Exception
    {
        UiPlugin.getDefault().getPreferenceStore().setValue("translationAssistProviders", "glossary"); //$NON-NLS-1$ //$NON-NLS-2$
        TranslationAssistView assist = (TranslationAssistView)page.showView(TranslationAssistView.ID);
        assertTrue(waitFor(() -> languagesLoaded(assist)));
        TranslationsView view = (TranslationsView)page.showView(TranslationsView.ID);
        TestProjects.select(page, view, project.getFile("src/messages.properties")); //$NON-NLS-1$
        TreeViewer viewer = TestProjects.field(view, "viewer"); //$NON-NLS-1$
        assertTrue(waitFor(() -> TestProjects.item(viewer, "cancel") != null)); //$NON-NLS-1$
        // Column 2 opens a language cell editor, which makes the edited object available through
        // getApplicalbleObject.
        viewer.editElement(TestProjects.item(viewer, "cancel").getData(), 2); //$NON-NLS-1$
        assertTrue(waitFor(() -> assist.getApplicalbleObject().isPresent()));

        // As with a double-click in a provider view, the editor has lost the focus.
        page.activate(assist);
        // The wait ensures the cell editor is closed, so the value applied below has to reach the
        // tree without an active editor.
        assertTrue(waitFor(() -> !viewer.isCellEditorActive()));

        // apply runs off the UI thread, as from a provider job; the test passes once a visible
        // Text in the tree shows the applied value.
        new Thread(() -> assist.getApplicalbleObject().get().apply("Abbrechen")).start(); //$NON-NLS-1$
        assertTrue(waitFor(() -> TranslationRootPreferencePageTest.controls(viewer.getTree()).stream()
            .anyMatch(c -> c instanceof Text && c.getVisible() && "Abbrechen".equals(((Text)c).getText())))); //$NON-NLS-1$
    }

    @Test
    public void assistPageRestoresDefaultProviders() throws Exception
    {
        UiPlugin.getDefault().getPreferenceStore().setValue("translationAssistProviders", "glossary"); //$NON-NLS-1$ //$NON-NLS-2$
        // A bare shell hosts the page outside the preference dialog and is disposed in finally
        // even when an assertion fails.
        Shell shell = new Shell(Display.getCurrent());
        try
        {
            IPreferencePage page = createPage("com.e1c.langtool.ui/com.e1c.langtool.ui.translationAssist", shell); //$NON-NLS-1$
            Table providers = TestProjects.<CheckboxTableViewer>field(page, "viewer").getTable(); //$NON-NLS-1$
            // The glossary provider is checked because of the preference set above.
            assertTrue(providers.getItem(0).getChecked());
            // Restore Defaults unchecks it, and performOk then stores the default provider list.
            TestProjects.click(shell, "Restore Defaults"); //$NON-NLS-1$
            assertFalse(providers.getItem(0).getChecked());
            assertTrue(page.performOk());
            assertEquals("", UiPlugin.getDefault().getPreferenceStore().getString("translationAssistProviders")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        finally
        {
            shell.dispose();
        }
    }

    @Test
    public void providerViewTranslatesSelectedTextAndShowsLanguageError() throws Exception
    {
        IFile notes = TestProjects.write(project.getFile("notes.txt"), "Open file"); //$NON-NLS-1$ //$NON-NLS-2$
        ExternalTranslationView view = (ExternalTranslationView)page.showView("glossary.translator.view"); //$NON-NLS-1$
        assertTrue(waitFor(() -> languagesLoaded(view)));
        // Languages are set only after loading; the end of the test shows that an unknown code
        // makes setTargetLanguage throw.
        view.setSourceLanguage("en"); //$NON-NLS-1$
        view.setTargetLanguage("de"); //$NON-NLS-1$
        // Selecting the first nine characters, "Open file", in a text editor fills the view's
        // activeText.
        IDE.openEditor(page, notes).getSite().getSelectionProvider().setSelection(new TextSelection(0, 9));
        assertTrue(waitFor(() -> "Open file".equals(TestProjects.<StyledText>field(view, "activeText").getText()))); //$NON-NLS-1$ //$NON-NLS-2$
        // Translating fills the table with a single row.
        view.startTranslating();
        TableViewer translations = TestProjects.field(view, "translationTableViewer"); //$NON-NLS-1$
        assertTrue(waitFor(() -> translations.getTable().getItemCount() == 1));
        assertEquals("\u00d6ffnen Datei", translations.getTable().getItem(0).getText()); //$NON-NLS-1$

        // An unknown target language both throws and leaves an "Invalid languages" label in the
        // view's parent composite.
        assertThrows(InvalidLanguagesException.class, () -> view.setTargetLanguage("xx")); //$NON-NLS-1$
        assertTrue(labels(TestProjects.field(view, "parent")).contains("Invalid languages")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void providerPageChecksAccessKeyAndClearsCache() throws Exception
    {
        // One translation through the manager puts one entry in the glossary cache, which the page
        // reports as "Cached translations: 1".
        manager.translate(SingleTranslationQuery.createQuery("book", "en", "de", false), "glossary", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            new NullProgressMonitor());
        Shell shell = new Shell(Display.getCurrent());
        try
        {
            IPreferencePage page = createPage("com.e1c.langtool.ui/glossary.translator.preferences", shell); //$NON-NLS-1$
            assertTrue(labels(shell).contains("Cached translations: 1")); //$NON-NLS-1$
            List<Control> controls = TranslationRootPreferencePageTest.controls(shell);
            Text key = (Text)controls.stream().filter(Text.class::isInstance).findFirst().get();
            // Validate opens a message dialog, so pressLater is armed before each click, and the
            // list it returns is then checked for the dialog's message.
            List<String> blank = TestProjects.pressLater("OK"); //$NON-NLS-1$
            TestProjects.click(shell, "Validate"); //$NON-NLS-1$
            assertTrue(waitFor(() -> blank.contains("The access key is blank"))); //$NON-NLS-1$
            // With a non-blank key the same button reports the key as valid.
            key.setText("secret"); //$NON-NLS-1$
            List<String> good = TestProjects.pressLater("OK"); //$NON-NLS-1$
            TestProjects.click(shell, "Validate"); //$NON-NLS-1$
            assertTrue(waitFor(() -> good.contains("The access key is valid"))); //$NON-NLS-1$

            // Clear cache also shows a dialog; afterwards the cache is empty.
            TestProjects.pressLater("OK"); //$NON-NLS-1$
            TestProjects.click(shell, "Clear cache"); //$NON-NLS-1$
            assertEquals(0, cache.size());
            assertTrue(((PreferencePage)page).performOk());
        }
        finally
        {
            shell.dispose();
        }
    }

    @Test
    public void managerCachesProcessesTextAndRegistryOrders()
    {
        // With the last createQuery flag true the result comes back without spaces, unlike the
        // spaced result of the false query below.
        List<String> first = manager.translate(SingleTranslationQuery.createQuery("openFile", "en", "de", true), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "glossary", new NullProgressMonitor()); //$NON-NLS-1$
        assertEquals(List.of("\u00f6ffnenDatei"), first); //$NON-NLS-1$
        // The same query a second time leaves one cache entry.
        manager.translate(SingleTranslationQuery.createQuery("openFile", "en", "de", true), "glossary", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            new NullProgressMonitor());
        assertEquals(1, cache.size());
        assertEquals(List.of("Datei xyz"), manager.translate(SingleTranslationQuery.createQuery("File xyz", "en", "de", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            false), "glossary", new NullProgressMonitor())); //$NON-NLS-1$
        assertThrows(InvalidLanguagesException.class, () -> manager.translate(
            SingleTranslationQuery.createQuery("File", "en", "xx", false), "glossary", new NullProgressMonitor())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertEquals(1, manager.getTranslationProviderRegistry().getExternalTranslationProviderAttrs("glossary").getOrder()); //$NON-NLS-1$
        // LocaleUtils.getCode cuts a region code to its language: "en-US" gives "en".
        assertEquals("en", LocaleUtils.getCode("en-US")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The preference page at the path, created in the shell as the preference dialog does.
     */
    private static IPreferencePage createPage(String path, Shell shell)
    {
        // Looks the node up by its full path, then createPage and init run before createControl,
        // as the preference dialog does before showing a page.
        WorkbenchPreferenceNode node = (WorkbenchPreferenceNode)PlatformUI.getWorkbench().getPreferenceManager().find(path);
        node.createPage();
        IPreferencePage page = node.getPage();
        ((IWorkbenchPreferencePage)page).init(PlatformUI.getWorkbench());
        page.createControl(shell);
        return page;
    }

    /**
     * The languages count as loaded once the source-language combo has any entry.
     */
    private static boolean languagesLoaded(ExternalTranslationView view)
    {
        return TestProjects.<IComboBox<String>>field(view, "sourceLanguage").count() > 0; //$NON-NLS-1$
    }

    /**
     * Texts of every Label found by TranslationRootPreferencePageTest.controls under parent.
     */
    private static List<String> labels(Composite parent)
    {
        return TranslationRootPreferencePageTest.controls(parent).stream().filter(Label.class::isInstance)
            .map(c -> ((Label)c).getText()).toList();
    }
}
