/*
 * Tests drive the Translations view in the running workbench and check what it shows and what it
 * writes to disk. Before each test, a project gets messages.properties and a German file that
 * translates only button.ok, and the view is opened. Each test then selects a resource through
 * TestProjects and waits for the asynchronous collection. It reaches the view's private viewer and
 * actions by field name and runs them as a user would. Trees are compared as lists of row strings
 * whose cells are joined by '|'. Steps that may fail inside dialogs or background jobs are wrapped
 * in logged() so that platform log errors fail the test.
 */
package com.e1c.langtool.ui.tests;

import static com.e1c.langtool.ui.tests.TestProjects.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.ui.TranslationsView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Translations view collects the selected resource and edits its translations.
 */
public class TranslationsViewTest
{
    /**
     * Set anew before each test, so no test sees another's project, file or view.
     */
    private IProject project;
    private IFile messages;
    private IWorkbenchPage page;
    private TranslationsView view;

    @BeforeEach
    public void open() throws Exception
    {
        project = TestProjects.create("view", TestProjects.translating("")); //$NON-NLS-1$ //$NON-NLS-2$
        // The rows the tests expect show that MESSAGES holds at least button.ok=OK and
        // button.cancel=Cancel.
        messages = TestProjects.write(project.getFile("src/messages.properties"), TestProjects.MESSAGES); //$NON-NLS-1$
        // Only button.ok gets a German value, so the German cell of the cancel row stays empty.
        TestProjects.write(project.getFile("src/messages_de.properties"), "button.ok=Ja\n"); //$NON-NLS-1$ //$NON-NLS-2$
        page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        view = (TranslationsView)page.showView(TranslationsView.ID);
    }

    @AfterEach
    public void close()
    {
        // Hiding the view disposes it, so the next test opens a fresh one.
        page.hideView(view);
    }

    @Test
    public void showsStringsOfSelectedResource() throws Exception
    {
        // The count is taken before selecting, so the assertion proves that the selection was
        // collected through ProjectExplorerCollector.
        int calls = ProjectExplorerCollector.CALLS.get();
        select(messages, "ok"); //$NON-NLS-1$
        assertTrue(ProjectExplorerCollector.CALLS.get() > calls);
        // The view adapts to the project of the selected file rather than to the file itself.
        assertEquals(project, view.getAdapter(IResource.class));
        assertNull(view.getAdapter(IFile.class));

        List<String> rows = rows();
        // "button" is the group node with no cell texts, and the trailing empty cells are stripped
        // by rows().
        assertEquals(List.of("button", "cancel|Cancel", "ok|OK|Ja"), rows); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals("German", viewer().getTree().getColumn(2).getText()); //$NON-NLS-1$
        Tree tree = viewer().getTree();
        // Column 0 is the key and column 1 is the source value, so translation columns start at
        // index 2.
        for (int column = 2; column < tree.getColumnCount(); column++)
        {
            int start = 0;
            // This sums the widths of the columns shown to the left in display order. For example,
            // with order 0,1,2 and widths 100 and 150, column 2 starts at 250, which must lie
            // inside the client area.
            for (int i = 0; tree.getColumnOrder()[i] != column; i++)
            {
                start += tree.getColumn(tree.getColumnOrder()[i]).getWidth();
            }
            assertTrue(tree.getColumn(column).getWidth() > 0 && start < tree.getClientArea().width, "column " + column); //$NON-NLS-1$
        }
    }

    @Test
    public void flatModeKeepsSegmentsThatTellKeysApart() throws Exception
    {
        IFile keys = TestProjects.write(project.getFile("src/keys.properties"), "a.ok=V4\na.x.y.z=V7\na.x.w=V5\n"); //$NON-NLS-1$ //$NON-NLS-2$
        // Flat mode is checked before the selection, so the first collection is already flat.
        this.<IAction>field("flatModeAction").setChecked(true); //$NON-NLS-1$
        select(keys, null);
        // The shared segment "a" is dropped and the rest of each key is kept whole. a.x.y.z
        // therefore shows as x.y.z next to x.w, and the result is awaited because collection runs
        // in the background.
        assertTrue(waitFor(() -> rows().equals(List.of("ok|V4", "x.w|V5", "x.y.z|V7"))), () -> rows().toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Test
    public void hidesFilledTranslations() throws Exception
    {
        // A Russian value for button.ok makes the ok row filled in every language.
        TestProjects.write(project.getFile("src/messages_ru.properties"), "button.ok=Da\n"); //$NON-NLS-1$ //$NON-NLS-2$
        select(messages, "ok"); //$NON-NLS-1$
        IAction hideFilled = field("hideFilledTranslationAction"); //$NON-NLS-1$
        // The action is checked and then run, as a click on the toggle does. The ok row disappears
        // and cancel, still untranslated, remains.
        hideFilled.setChecked(true);
        hideFilled.run();
        assertEquals(List.of("button", "cancel|Cancel"), rows()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void storesEditedTranslation() throws Exception
    {
        select(messages, "ok"); //$NON-NLS-1$
        TreeItem cancel = item("cancel"); //$NON-NLS-1$
        // Column 3 is the Russian column, because the edit is written to messages_ru.properties.
        viewer().editElement(cancel.getData(), 3);
        Text editor = visible(Text.class);
        editor.setText("Otmena"); //$NON-NLS-1$
        // DefaultSelection is what Enter sends, and it commits the cell edit.
        editor.notifyListeners(SWT.DefaultSelection, new Event());

        // The file is written by the time the commit returns, but the row is refreshed later,
        // hence the waitFor on the next line.
        assertEquals("Otmena", TestProjects.translations(project, "src/messages_ru.properties").getProperty("button.cancel")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue(waitFor(() -> rows().contains("cancel|Cancel||Otmena"))); //$NON-NLS-1$

        // Neither the cell nor OK in the storages dialog stores a blank translation when nothing is typed.
        viewer().editElement(item("ok").getData(), 3); //$NON-NLS-1$
        // The editor is committed without typing anything.
        visible(Text.class).notifyListeners(SWT.DefaultSelection, new Event());
        assertFalse(TestProjects.translations(project, "src/messages_ru.properties").containsKey("button.ok")); //$NON-NLS-1$ //$NON-NLS-2$
        viewer().editElement(item("ok").getData(), 3); //$NON-NLS-1$
        // The cell editor carries a button that opens the storages dialog.
        Button storages = visible(Button.class);
        storages.setFocus();
        // Focus moves to the button while the cell editor must stay active, so the dialog opens
        // from a live edit.
        assertTrue(waitFor(() -> storages.isFocusControl()) && viewer().isCellEditorActive());
        // The dialog closes with the focus in its entry, as Enter leaves it, and logs no error.
        TestProjects.pressLater("OK"); //$NON-NLS-1$
        // pressLater queues the OK press for the dialog that the Selection event opens and blocks
        // on.
        List<IStatus> errors = logged(() -> storages.notifyListeners(SWT.Selection, new Event()));
        assertTrue(errors.isEmpty(), errors::toString);
        assertFalse(TestProjects.translations(project, "src/messages_ru.properties").containsKey("button.ok")); //$NON-NLS-1$ //$NON-NLS-2$
        // Neither the source-side file nor a shared translation file gets the blank value.
        assertFalse(project.getFile("translations/common_ru.properties").exists()); //$NON-NLS-1$
    }

    @Test
    public void collectsAgainWithAllValues() throws Exception
    {
        select(messages, "ok"); //$NON-NLS-1$
        // The default parameters leave out the key whose source value is empty.
        assertFalse(rows().contains("empty")); //$NON-NLS-1$

        IAction allValues = field("showAllValuesAction"); //$NON-NLS-1$
        allValues.setChecked(true);
        // Running the action starts a new collection, so the empty row is awaited.
        allValues.run();
        assertTrue(waitFor(() -> rows().contains("empty")), () -> rows().toString()); //$NON-NLS-1$
    }

    @Test
    public void takesNoUpdateOnceClosed() throws Exception
    {
        select(messages, "ok"); //$NON-NLS-1$
        // A collection started again and a stored translation are both still to be shown when the view closes.
        List<IStatus> errors = logged(() -> {
            // A refresh and a stored edit are started just before the view is hidden, so their
            // results arrive after it closes.
            this.<IAction>field("refreshAction").run(); //$NON-NLS-1$
            viewer().editElement(item("cancel").getData(), 2); //$NON-NLS-1$
            Text editor = visible(Text.class);
            editor.setText("Abbrechen"); //$NON-NLS-1$
            editor.notifyListeners(SWT.DefaultSelection, new Event());
            page.hideView(view);
            // The jobs are found by the view as their family, so this waits until every job of the
            // view has finished before the log is checked.
            assertTrue(waitFor(() -> Job.getJobManager().find(view).length == 0));
        });
        assertTrue(errors.isEmpty(), errors::toString);
    }

    @Test
    public void copiesPastesAndDeletesTranslations() throws Exception
    {
        select(messages, "ok"); //$NON-NLS-1$
        // ok is selected so that copy takes its German value "Ja".
        viewer().setSelection(new StructuredSelection(item("ok").getData())); //$NON-NLS-1$
        this.<IAction>field("copyAction").run(); //$NON-NLS-1$
        viewer().setSelection(new StructuredSelection(item("cancel").getData())); //$NON-NLS-1$
        // A question closed with Escape changes nothing.
        TestProjects.pressLater("No", true); //$NON-NLS-1$
        this.<IAction>field("pasteAction").run(); //$NON-NLS-1$
        assertFalse(TestProjects.translations(project, "src/messages_de.properties").containsKey("button.cancel")); //$NON-NLS-1$ //$NON-NLS-2$
        // Answered Yes, the paste writes ok's German value onto cancel.
        TestProjects.pressLater("Yes"); //$NON-NLS-1$
        this.<IAction>field("pasteAction").run(); //$NON-NLS-1$
        assertEquals("Ja", TestProjects.translations(project, "src/messages_de.properties").getProperty("button.cancel")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // The same Escape and Yes sequence is applied to delete, which removes only the selected
        // key's translation.
        TestProjects.pressLater("No", true); //$NON-NLS-1$
        this.<IAction>field("deleteTranslationAction").run(); //$NON-NLS-1$
        assertEquals("Ja", TestProjects.translations(project, "src/messages_de.properties").getProperty("button.cancel")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestProjects.pressLater("Yes"); //$NON-NLS-1$
        this.<IAction>field("deleteTranslationAction").run(); //$NON-NLS-1$
        assertFalse(TestProjects.translations(project, "src/messages_de.properties").containsKey("button.cancel")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("Ja", TestProjects.translations(project, "src/messages_de.properties").getProperty("button.ok")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * The statuses that the platform logs while the steps run.
     */
    private static List<IStatus> logged(Runnable steps)
    {
        // Statuses are gathered in the order they are logged.
        List<IStatus> statuses = new ArrayList<>();
        ILogListener listener = (status, plugin) -> statuses.add(status);
        Platform.addLogListener(listener);
        try
        {
            steps.run();
        }
        finally
        {
            // The listener is removed even when a step throws, so a failed test cannot leak it
            // into later ones.
            Platform.removeLogListener(listener);
        }
        return statuses;
    }

    private void select(IResource resource, String row) throws Exception
    {
        TestProjects.select(page, view, resource);
        // A null row skips the wait, for callers that wait on the rows themselves.
        assertTrue(row == null || waitFor(() -> item(row) != null));
    }

    private <T extends Control> T visible(Class<T> type)
    {
        // The tree's child controls include the active cell editor's widgets, and the first
        // visible one of the type is taken. get() throws when none is visible.
        return type.cast(TranslationRootPreferencePageTest.controls(viewer().getTree()).stream()
            .filter(c -> type.isInstance(c) && c.isVisible()).findFirst().get());
    }

    private TreeViewer viewer()
    {
        return field("viewer"); //$NON-NLS-1$
    }

    private TreeItem item(String key)
    {
        return TestProjects.item(viewer(), key);
    }

    /**
     * Each row as its cell texts joined by '|'.
     */
    private List<String> rows()
    {
        // Items are expanded first so that every child TreeItem exists.
        viewer().expandAll();
        List<String> rows = new ArrayList<>();
        List<TreeItem> items = new ArrayList<>(List.of(viewer().getTree().getItems()));
        // The list grows while it is walked, so rows come breadth first: all top-level rows, then
        // their children in order.
        for (int i = 0; i < items.size(); i++)
        {
            StringBuilder row = new StringBuilder(items.get(i).getText(0));
            for (int column = 1; column < viewer().getTree().getColumnCount(); column++)
            {
                row.append('|').append(items.get(i).getText(column));
            }
            // Trailing separators are removed: "cancel|Cancel||" becomes "cancel|Cancel", while
            // inner empty cells remain, as in "cancel|Cancel||Otmena".
            rows.add(row.toString().replaceAll("\\|+$", "")); //$NON-NLS-1$ //$NON-NLS-2$
            items.addAll(List.of(items.get(i).getItems()));
        }
        return rows;
    }

    private <T> T field(String name)
    {
        // The result is cast to whatever type the caller expects, so a wrong type fails only where
        // it is used.
        return TestProjects.field(view, name);
    }
}
