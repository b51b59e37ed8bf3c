/*
 * Exercises string collection in a translating project. Each test builds a fresh workspace project
 * in createProject, runs TestProjects.collect on a file, folder or project with a
 * TestProjects.Params object, and checks the returned FeatureValue list, often through keys, which
 * the assertions compare as "path:key=value" strings. Several tests change fields of one Params
 * object step by step, so later assertions in a test depend on the flags set before them. The last
 * two tests also look projects up through the ITranslatingProjectManager taken from the UI
 * plug-in's injector.
 */
package com.e1c.langtool.ui.tests;

import static com.e1c.langtool.ui.tests.TestProjects.collect;
import static com.e1c.langtool.ui.tests.TestProjects.keys;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.CollectingException;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters.CollectModelType;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslationOption;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The core collects the strings of a translating project through the plug-in's services.
 */
public class CollectingTest
{
    /**
     * Recreated before each test; messages and model point at files inside it and are reused
     * across tests.
     */
    private IProject project;
    private IFile messages;
    private IFile model;

    @BeforeEach
    public void createProject() throws Exception
    {
        // collectsNothingInProjectThatIsNotTranslating passes null instead of these settings and
        // gets a project that the manager reports as not translating.
        project = TestProjects.create("collecting", TestProjects.translating("")); //$NON-NLS-1$ //$NON-NLS-2$
        messages = TestProjects.write(project.getFile("src/messages.properties"), TestProjects.MESSAGES); //$NON-NLS-1$
        // The German file and the nested file make the folder counts differ: with model off, src
        // yields 3 + 1 = 4 values, and the project with sub-resources yields 5 once src/deep is
        // reached.
        TestProjects.write(project.getFile("src/messages_de.properties"), "button.ok=OK\n"); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.write(project.getFile("src/deep/more.properties"), "deep.key=Deep\n"); //$NON-NLS-1$ //$NON-NLS-2$
        model = TestProjects.write(project.getFile("src/library.ecore"), TestProjects.MODEL); //$NON-NLS-1$
    }

    @Test
    public void collectsPropertiesFile()
    {
        // Default params give the three keys of messages.properties, and one of them carries a
        // computed value.
        List<FeatureValue> values = collect(messages, TestProjects.params());

        assertEquals(Set.of("src/messages.properties:button.ok=OK", "src/messages.properties:button.cancel=Cancel", //$NON-NLS-1$ //$NON-NLS-2$
            "src/messages.properties:dialog.message=File {0} not found"), keys(values)); //$NON-NLS-1$
        // get() fails the test if no collected value is marked computed.
        FeatureValue computed = values.stream().filter(FeatureValue::isComputedValue).findFirst().get();
        assertEquals("dialog.message", computed.getContextKey().getFeatureKey().toString()); //$NON-NLS-1$
        assertTrue(computed.getFeatureSettings().isInterface());
        assertFalse(computed.getFeatureSettings().isMultiLine());
    }

    @Test
    public void collectsModelWithAndWithoutChildObjects()
    {
        TestProjects.Params params = TestProjects.params();
        // Without child objects only the library object's own name and documentation are
        // collected.
        assertEquals(Set.of("src/library.ecore:library.name=library", "src/library.ecore:library.documentation=Books"), //$NON-NLS-1$ //$NON-NLS-2$
            keys(collect(model, params)));

        // Turning children on adds the Book class, giving three values; its feature key nests
        // under library.
        params.children = true;
        List<FeatureValue> values = collect(model, params);
        assertEquals(3, values.size());
        FeatureValue book = values.stream().filter(v -> "Book".equals(v.getContextKey().getValue())).findFirst().get(); //$NON-NLS-1$
        assertEquals("library.Book.name", book.getContextKey().getFeatureKey().toString()); //$NON-NLS-1$
        assertTrue(book.getFeatureSettings().isModel() && book.getFeatureSettings().isCamelCase());
    }

    @Test
    public void collectsFolderWithAndWithoutSubResources()
    {
        TestProjects.Params params = TestProjects.params();
        params.model = false;
        // src holds 3 keys in messages.properties and 1 in messages_de.properties; src/deep is
        // skipped without sub-resources, so the count is 4.
        assertEquals(4, collect(project.getFolder("src"), params).size()); //$NON-NLS-1$
        // The project root holds no properties of its own, so without sub-resources nothing is
        // collected there.
        assertTrue(collect(project, params).isEmpty());

        params.subResources = true;
        assertTrue(keys(collect(project, params)).contains("src/deep/more.properties:deep.key=Deep")); //$NON-NLS-1$
        // With sub-resources the project reaches src/deep as well: 4 + 1 = 5.
        assertEquals(5, collect(project, params).size());
    }

    @Test
    public void honoursParameterFlags()
    {
        TestProjects.Params params = TestProjects.params();
        // NONE drops the computed dialog.message value.
        params.type = CollectModelType.NONE;
        assertFalse(keys(collect(messages, params)).contains("src/messages.properties:dialog.message=File {0} not found")); //$NON-NLS-1$

        params.type = CollectModelType.COMPUTED_ONLY;
        // COMPUTED_ONLY together with empty gives four values for messages.properties.
        params.empty = true;
        assertEquals(4, collect(messages, params).size());

        // With interface strings off, messages.properties yields nothing, while the model with
        // children still yields its two names.
        params.interfaceStrings = false;
        assertTrue(collect(messages, params).isEmpty());
        params.children = true;
        assertEquals(Set.of("src/library.ecore:library.name=library", "src/library.ecore:library.Book.name=Book"), //$NON-NLS-1$ //$NON-NLS-2$
            keys(collect(model, params)));
    }

    @Test
    public void reportsErrorsAsParametersSay() throws Exception
    {
        // The content is not well-formed, so loading the model fails.
        IFile broken = TestProjects.write(project.getFile("broken.ecore"), "<not a model"); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.Params params = TestProjects.params();
        // By default the failure propagates as a CollectingException.
        assertThrows(CollectingException.class, () -> collect(broken, params));

        // With continueAfterError the same failure goes into params.errors, and the result is
        // empty instead.
        params.continueAfterError = true;
        assertTrue(collect(broken, params).isEmpty());
        assertEquals(1, params.errors.size());
    }

    @Test
    public void collectsNothingInProjectThatIsNotTranslating() throws Exception
    {
        IProject plain = TestProjects.create("plain", null); //$NON-NLS-1$
        IFile file = TestProjects.write(plain.getFile("messages.properties"), TestProjects.MESSAGES); //$NON-NLS-1$

        // The manager knows the plain project but reports it as not translating, so even a
        // properties file there yields no values.
        assertFalse(service().getProject(plain).isTranslating());
        assertTrue(collect(file, TestProjects.params()).isEmpty());
    }

    @Test
    public void resolvesExternalProjectToItsTranslatingProject() throws Exception
    {
        IProject external = TestProjects.create("external", null); //$NON-NLS-1$
        // Listing the external project in this project's preferences links the two, so a file in
        // the external project resolves to this translating project.
        TestProjects.write(project.getFile(".settings/com.e1c.langtool.prefs"), //$NON-NLS-1$
            TestProjects.translating("externalProjects=external\n")); //$NON-NLS-1$
        IFile file = TestProjects.write(external.getFile("ext.properties"), "ext.key=External\n"); //$NON-NLS-1$ //$NON-NLS-2$

        ITranslatingProject translating = service().getTranslatingForExternalProject(external).get();
        assertEquals(project, translating.getProject());
        TranslationSource source = TranslationUtils.getTranslationSource(new FileEditorInput(file));
        assertEquals(project, source.getProject());
        // The second interface language is INTERFACE_ONLY, and the model value below is rejected
        // for it.
        assertEquals(TranslationOption.INTERFACE_ONLY, translating.getInterfaceLanguages().get(1).getOption());
        FeatureValue name = collect(model, TestProjects.params()).stream()
            .filter(v -> v.getFeatureSettings().isModel()).findFirst().get();
        assertFalse(TranslationUtils.isValidFeatureForLanguage(name.getFeatureSettings(),
            translating.getInterfaceLanguages().get(1)));
    }

    /**
     * Gets the manager from the UI plug-in's injector on each call.
     */
    private static ITranslatingProjectManager service()
    {
        return UiPlugin.getDefault().getInjector().getInstance(ITranslatingProjectManager.class);
    }
}
