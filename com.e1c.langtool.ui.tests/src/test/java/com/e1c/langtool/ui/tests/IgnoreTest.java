/*
 * Tests .transignore support from both ends: the ignore commands run on a selection in the
 * Translations view or the Project Explorer, and TransIgnoreFile rules are matched, loaded and
 * saved directly. run drains the UI event queue before executing a command through the handler
 * service. The rules are written by a background job named "Saving ignore file", which
 * waitForSaving waits out before files are read. Each effect is checked by collecting strings with
 * TestProjects.collect and seeing which keys the rules leave.
 */
package com.e1c.langtool.ui.tests;

import static com.e1c.langtool.ui.tests.TestProjects.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.SegmentFeatureKey;
import com.e1c.langtool.ignore.TransIgnoreFile;
import com.e1c.langtool.ignore.TransIgnoreFileUtil;
import com.e1c.langtool.ui.TranslationsView;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The ignore commands write .transignore rules, and the collectors leave the ignored strings out.
 */
public class IgnoreTest
{
    private IProject project;
    private IFile messages;
    private IWorkbenchPage page;

    @BeforeEach
    public void createProject() throws Exception
    {
        project = TestProjects.create("ignore", TestProjects.translating("")); //$NON-NLS-1$ //$NON-NLS-2$
        messages = TestProjects.write(project.getFile("src/messages.properties"), TestProjects.MESSAGES); //$NON-NLS-1$
        // A nested folder and a root-level file give the resource ignore test a folder rule and a
        // file rule to check.
        TestProjects.write(project.getFile("src/lib/more.properties"), "more.key=More\n"); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.write(project.getFile("other.properties"), "other.key=Other\n"); //$NON-NLS-1$ //$NON-NLS-2$
        page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    @Test
    public void ignoresSelectedStringsOfTranslationsView() throws Exception
    {
        TranslationsView view = (TranslationsView)page.showView(TranslationsView.ID);
        TestProjects.select(page, view, messages);
        TreeViewer viewer = TestProjects.field(view, "viewer"); //$NON-NLS-1$
        assertTrue(waitFor(() -> TestProjects.item(viewer, "cancel") != null)); //$NON-NLS-1$
        page.activate(view);
        // A language cell opened and cancelled before the rows are selected leaves no query in their place.
        viewer.editElement(TestProjects.item(viewer, "cancel").getData(), 2); //$NON-NLS-1$
        viewer.cancelEditing();
        viewer.setSelection(new StructuredSelection(new Object[] { TestProjects.item(viewer, "ok").getData(), //$NON-NLS-1$
            TestProjects.item(viewer, "cancel").getData() })); //$NON-NLS-1$
        run("com.e1c.langtool.ui.commands.ignoreFeatureValueTranslation"); //$NON-NLS-1$
        // Rules are written next to the file, one per line, as the file name relative to its
        // folder followed by the key.
        String rules = "messages.properties button.ok\nmessages.properties button.cancel\n"; //$NON-NLS-1$
        // The wait is on the length, not on existence, because the file exists before it has its
        // rules; the second supplier prints the content if the wait fails.
        assertTrue(waitFor(() -> content(project.getFile("src/.transignore")).length() == rules.length()), //$NON-NLS-1$
            () -> content(project.getFile("src/.transignore"))); //$NON-NLS-1$
        assertTrue(content(project.getFile("src/.transignore")).contains("messages.properties button.ok\n")); //$NON-NLS-1$ //$NON-NLS-2$

        // Running the command again for the same rows must not add duplicate lines.
        run("com.e1c.langtool.ui.commands.ignoreFeatureValueTranslation"); //$NON-NLS-1$
        waitForSaving();
        assertEquals(rules.length(), content(project.getFile("src/.transignore")).length()); //$NON-NLS-1$
        // Two of the three keys are now ignored, leaving one value.
        assertEquals(1, TestProjects.collect(messages, TestProjects.params()).size());
        page.hideView(view);
    }

    @Test
    public void ignoresSelectedFilesAndFolders() throws Exception
    {
        IViewPart explorer = select(project.getFile("other.properties"), project.getFolder("src"), //$NON-NLS-1$ //$NON-NLS-2$
            project.getFile("src/lib/more.properties")); //$NON-NLS-1$
        run("com.e1c.langtool.ui.commands.ignoreResourceTranslation"); //$NON-NLS-1$
        waitForSaving();
        assertTrue(project.getFile(".transignore").exists()); //$NON-NLS-1$
        assertEquals(Set.of("other.properties *", "src/* *"), Set.of(content(project.getFile(".transignore")).split("\n"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertFalse(project.getFolder("src/lib").getFile(".transignore").exists()); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.Params params = TestProjects.params();
        params.subResources = true;
        // With every file ignored, even a collection of the whole project with sub-resources is
        // empty.
        assertTrue(TestProjects.collect(project, params).isEmpty());

        IProject plain = TestProjects.create("plainIgnore", null); //$NON-NLS-1$
        TestProjects.write(plain.getFile("a.properties"), "a=A\n"); //$NON-NLS-1$ //$NON-NLS-2$
        ((ISetSelectionTarget)explorer).selectReveal(new StructuredSelection(plain.getFile("a.properties"))); //$NON-NLS-1$
        run("com.e1c.langtool.ui.commands.ignoreResourceTranslation"); //$NON-NLS-1$
        waitForSaving();
        assertFalse(plain.getFile(".transignore").exists()); //$NON-NLS-1$
    }

    @Test
    public void matchesRulesOfFoldersAboveAndKeepsLoadedRules() throws Exception
    {
        TransIgnoreFile file = TransIgnoreFileUtil.createNew(new Path("src")); //$NON-NLS-1$
        file.addLine(new TransIgnoreFile.Rule("lib/*", "*")); //$NON-NLS-1$ //$NON-NLS-2$
        file.addLine(new TransIgnoreFile.Rule("messages.properties", "button.*")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(file.ignore(new Path("src/lib/deep/x.properties"), SegmentFeatureKey.of("any"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(file.ignore(new Path("src/messages.properties"), SegmentFeatureKey.of("button", "ok"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertFalse(file.ignore(new Path("src/messages.properties"), SegmentFeatureKey.of("dialog", "title"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // A path outside src does not match, even with a matching key.
        assertFalse(file.ignore(new Path("other/messages.properties"), SegmentFeatureKey.of("button", "ok"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue(file.ignoreAllChildren(new Path("src/lib"))); //$NON-NLS-1$
        assertFalse(file.ignoreAllChildren(new Path("src/messages.properties"))); //$NON-NLS-1$

        IFile saved = project.getFile("src/.transignore"); //$NON-NLS-1$
        // After load and save the comment line is gone, while the loaded rule stays ahead of the
        // added one.
        TestProjects.write(saved, "# kept\nmessages.properties dialog.title\n"); //$NON-NLS-1$
        TransIgnoreFile loaded = TransIgnoreFileUtil.createNew(new Path("src")); //$NON-NLS-1$
        TransIgnoreFileUtil.load(loaded, saved);
        loaded.addLine(new TransIgnoreFile.Rule("messages.properties", "button.ok")); //$NON-NLS-1$ //$NON-NLS-2$
        TransIgnoreFileUtil.save(loaded, saved, null);
        assertEquals("messages.properties dialog.title\nmessages.properties button.ok\n", content(saved)); //$NON-NLS-1$

        // A root rule whose path leads into src also applies there; together with dialog.title and
        // button.ok from src/.transignore, only dialog.message is left.
        TestProjects.write(project.getFile(".transignore"), "src/messages.properties button.cancel\n"); //$NON-NLS-1$ //$NON-NLS-2$
        List<FeatureValue> left = TestProjects.collect(messages, TestProjects.params());
        assertEquals(List.of("dialog.message"), left.stream().map(v -> v.getContextKey().getFeatureKey().toString()).toList()); //$NON-NLS-1$
    }

    private IViewPart select(Object... elements)
    {
        IViewPart explorer = page.findView(IPageLayout.ID_PROJECT_EXPLORER);
        page.activate(explorer);
        ((ISetSelectionTarget)explorer).selectReveal(new StructuredSelection(elements));
        return explorer;
    }

    /**
     * Waits until the ignore files are written: a file the job creates exists before it has its rules.
     */
    private static void waitForSaving()
    {
        // find(null) lists all jobs; the wait ends when none of them has the saving job's name.
        assertTrue(waitFor(() -> java.util.Arrays.stream(Job.getJobManager().find(null))
            .noneMatch(j -> "Saving ignore file".equals(j.getName())))); //$NON-NLS-1$
    }

    private static void run(String command) throws Exception
    {
        // readAndDispatch returns false once no events are pending, so the loop ends when the
        // queue is empty.
        while (Display.getCurrent().readAndDispatch())
        {
            // lets the selection reach the handler's context
        }
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
    }

    private static String content(IFile file)
    {
        try
        {
            // A missing or unreadable file counts as having no content, so the polling above can
            // start before the job writes the file.
            return file.exists() ? new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8) : ""; //$NON-NLS-1$
        }
        catch (Exception e)
        {
            return ""; //$NON-NLS-1$
        }
    }
}
