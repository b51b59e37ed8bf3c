/*
 * Runs the Generate Translation Strings wizard through its command and also drives the
 * ProjectGenerateTranslationStrings generator directly. runWizard selects resources in the Project
 * Explorer, queues display timers that each handle one wizard page, and then executes the command,
 * whose dialog blocks until a step presses Finish or Cancel; afterwards every queued step must
 * have run. Steps reach the wizard's generator through its private field to set options directly.
 * The tests then read the written properties files and the wizard's saved dialog settings.
 */
package com.e1c.langtool.ui.tests;

import static com.e1c.langtool.ui.tests.TestProjects.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.generatestring.FillUpType;
import com.e1c.langtool.generatestring.ProjectGenerateTranslationStrings;
import com.e1c.langtool.generatestring.TranslationStringsGenerator;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.ui.generatestring.GenerateTranslationStringsWizard;
import com.e1c.langtool.ui.generatestring.PreviewStringsWizardPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Generate Translation Strings wizard writes the strings of a project or of the selected files
 * into the target storage.
 */
public class GenerateTest
{
    private IProject project;

    @BeforeEach
    public void createProject() throws Exception
    {
        project = TestProjects.create("generate", TestProjects.translating("")); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.write(project.getFile("src/messages.properties"), TestProjects.MESSAGES); //$NON-NLS-1$
        TestProjects.write(project.getFile("src/other.properties"), "other.key=Other\n"); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.write(project.getFile("src/library.ecore"), TestProjects.MODEL); //$NON-NLS-1$
        // Gives the wizard its own dialog settings section, where it stores the generate options
        // that the first test reads back.
        UiPlugin.getDefault().getDialogSettings().addNewSection(GenerateTranslationStringsWizard.class.getName());
    }

    @Test
    public void generatesProjectThroughFilterAndPreviewPages() throws Exception
    {
        runWizard(List.of(project), List.of(dialog -> {
            // Fill-up from the source language copies source values, so button.ok gets OK in the
            // German file.
            generator(dialog).setFillUpType(FillUpType.FROM_SOURCE_LANGUAGE);
            generator(dialog).setCheckTranslationsInAnyAvailableStorage(true);
            TestProjects.click(dialog.getShell(), "Next"); //$NON-NLS-1$
        }, dialog -> {
            // skip(1) takes the second Text on the page, the feature key filter.
            Text featureKey = (Text)controls(dialog).stream().filter(Text.class::isInstance).skip(1).findFirst().get();
            featureKey.setText("^button"); //$NON-NLS-1$
            TestProjects.click(dialog.getShell(), "Next"); //$NON-NLS-1$
        }, dialog -> {
            assertTrue(dialog.getCurrentPage() instanceof PreviewStringsWizardPage);
            // Removing button.cancel from the preview leaves button.ok, which with the ^button
            // filter is all that messages_de.properties receives.
            generator(dialog).getCollectedValues().removeIf(v -> "button.cancel".equals(key(v))); //$NON-NLS-1$
            TestProjects.click(dialog.getShell(), "Finish"); //$NON-NLS-1$
        }));

        Properties de = TestProjects.translations(project, "src/messages_de.properties"); //$NON-NLS-1$
        assertEquals(Map.of("button.ok", "OK"), de); //$NON-NLS-1$ //$NON-NLS-2$
        IDialogSettings settings = UiPlugin.getDefault().getDialogSettings()
            .getSection(GenerateTranslationStringsWizard.class.getName()).getSection("generate"); //$NON-NLS-1$
        // The fill-up type is stored by its enum name in the generate subsection.
        assertEquals("FROM_SOURCE_LANGUAGE", settings.get("fillUpType")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(settings.getBoolean("checkTranslationsInAnyAvailableStorage")); //$NON-NLS-1$
    }

    @Test
    public void finishesFromFilterPageWhenPatternIsValid() throws Exception
    {
        // An array lets the lambdas record button states for assertions made after the wizard has
        // closed.
        boolean[] enabled = new boolean[2];
        runWizard(List.of(project), List.of(dialog -> {
            generator(dialog).setFillUpType(FillUpType.FROM_SOURCE_LANGUAGE);
            TestProjects.click(dialog.getShell(), "Next"); //$NON-NLS-1$
        }, dialog -> {
            Text featureKey = (Text)controls(dialog).stream().filter(Text.class::isInstance).skip(1).findFirst().get();
            // "button.(" is not a valid regular expression, so neither Next nor Finish may be
            // enabled.
            featureKey.setText("button.("); //$NON-NLS-1$
            enabled[0] = TestProjects.button(dialog.getShell(), "Next").isEnabled() || TestProjects.button(dialog.getShell(), "Finish").isEnabled(); //$NON-NLS-1$ //$NON-NLS-2$
            // A valid pattern enables both buttons again.
            featureKey.setText("button\\.ok"); //$NON-NLS-1$
            enabled[1] = TestProjects.button(dialog.getShell(), "Next").isEnabled() && TestProjects.button(dialog.getShell(), "Finish").isEnabled(); //$NON-NLS-1$ //$NON-NLS-2$
            TestProjects.click(dialog.getShell(), "Finish"); //$NON-NLS-1$
        }));

        assertFalse(enabled[0]);
        assertTrue(enabled[1]);
        assertEquals(Map.of("button.ok", "OK"), TestProjects.translations(project, "src/messages_de.properties")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Test
    public void generatesSelectedFilesFromSettingsPage() throws Exception
    {
        // Selecting two files instead of the project limits generation to them, so
        // other.properties gets no German file.
        runWizard(List.of(project.getFile("src/messages.properties"), project.getFile("src/library.ecore")), //$NON-NLS-1$ //$NON-NLS-2$
            List.of(dialog -> {
                generator(dialog).setFillUpType(FillUpType.FROM_SOURCE_LANGUAGE);
                TestProjects.click(dialog.getShell(), "Finish"); //$NON-NLS-1$
            }));

        assertEquals("Cancel", TestProjects.translations(project, "src/messages_de.properties").getProperty("button.cancel")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals("library", TestProjects.translations(project, "src/library_de.properties").getProperty("library.name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertNull(TestProjects.translations(project, "src/library_ru.properties").getProperty("library.name")); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(project.getFile("src/other_de.properties").exists()); //$NON-NLS-1$
    }

    @Test
    public void keepsFinishDisabledWithoutLanguage() throws Exception
    {
        boolean[] finish = new boolean[1];
        runWizard(List.of(project), List.of(dialog -> {
            // Unchecking an item does not notify the table's listeners, so each uncheck is
            // followed by the Selection event with detail CHECK that a user click would send.
            Table languages = (Table)controls(dialog).stream().filter(Table.class::isInstance).findFirst().get();
            for (int i = 0; i < languages.getItemCount(); i++)
            {
                languages.getItem(i).setChecked(false);
                Event event = new Event();
                event.detail = SWT.CHECK;
                event.item = languages.getItem(i);
                languages.notifyListeners(SWT.Selection, event);
            }
            // A disposed shell also counts as enabled, so a wizard that closed on its own fails
            // the assertion.
            finish[0] = dialog.getShell().isDisposed() || TestProjects.button(dialog.getShell(), "Finish").isEnabled(); //$NON-NLS-1$
            TestProjects.click(dialog.getShell(), "Cancel"); //$NON-NLS-1$
        }));
        assertFalse(finish[0]);
    }

    @Test
    public void fillsUpAndFiltersAndChecksSettings()
    {
        TranslationStringsGenerator generator =
            UiPlugin.getDefault().getInjector().getInstance(ProjectGenerateTranslationStrings.class);
        generator.setTranslatingProject(
            UiPlugin.getDefault().getInjector().getInstance(ITranslatingProjectManager.class).getProject(project));
        // A fresh generator fails the check with two errors before languages and a storage are
        // set.
        assertFalse(generator.checkSettings());
        assertEquals(2, generator.getErrors().size());

        List<TranslateLanguage> languages = new ArrayList<>(generator.getTranslatingProject().getInterfaceLanguages());
        generator.setLanguages(languages);
        generator.setStorageId(StorageID.create("context")); //$NON-NLS-1$
        // FROM_PROVIDER needs a provider id, so the settings stay invalid until glossary is set.
        generator.setFillUpType(FillUpType.FROM_PROVIDER);
        assertFalse(generator.checkSettings());
        generator.setTranslationProviderId("glossary"); //$NON-NLS-1$
        assertTrue(generator.checkSettings());

        // Of the collected values, only button.cancel passes both the value regex and the
        // multi-line filter.
        generator.setFilterParameters(Map.of("feature-value-regex", Pattern.compile("^Cancel|Books$"), //$NON-NLS-1$ //$NON-NLS-2$
            "feature-settigs-miltiline", "false")); //$NON-NLS-1$ //$NON-NLS-2$
        generator.collectStrings(new NullProgressMonitor());
        assertEquals(List.of("button.cancel"), generator.getCollectedValues().stream().map(GenerateTest::key).toList()); //$NON-NLS-1$
        FeatureValue cancel = generator.getCollectedValues().iterator().next();
        // With FROM_PROVIDER each language gets the provider's translation in the local strings.
        assertEquals(Map.of("de", "Abbrechen", "ru", "\u041e\u0442\u043c\u0435\u043d\u0430"), cancel.getLocalStrings()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // NOT_FILLUP collects the same value with no local strings.
        generator.setFillUpType(FillUpType.NOT_FILLUP);
        generator.collectStrings(new NullProgressMonitor());
        assertTrue(generator.getCollectedValues().iterator().next().getLocalStrings().isEmpty());
    }

    private void runWizard(List<Object> selection, List<Consumer<WizardDialog>> steps) throws Exception
    {
        IViewPart explorer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .showView(IPageLayout.ID_PROJECT_EXPLORER);
        ((ISetSelectionTarget)explorer).selectReveal(new StructuredSelection(selection));
        Display display = Display.getCurrent();
        // Steps still to run; each timer tick consumes at most one.
        List<Consumer<WizardDialog>> left = new ArrayList<>(steps);
        // The command's modal dialog runs its own event loop, so the steps must be queued on the
        // display before executeCommand, which returns only once the wizard closes.
        display.timerExec(300, new Runnable()
        {
            @Override
            public void run()
            {
                for (Shell shell : display.getShells())
                {
                    // The WizardDialog is found as the data of its shell; a tick with no wizard
                    // shell open yet consumes nothing.
                    if (shell.getData() instanceof WizardDialog && !left.isEmpty())
                    {
                        // One step per tick gives the page reached by Next time to appear before
                        // the next step runs.
                        left.remove(0).accept((WizardDialog)shell.getData());
                        break;
                    }
                }
                if (!left.isEmpty())
                {
                    // Re-arms itself every 500 ms until all steps are consumed.
                    display.timerExec(500, this);
                }
            }
        });
        PlatformUI.getWorkbench().getService(IHandlerService.class)
            .executeCommand("com.e1c.langtool.ui.commands.generateTranslationStrings", null); //$NON-NLS-1$
        // Fails if the wizard closed before every step ran.
        assertTrue(left.isEmpty());
        // Generation writes workspace files; waiting until the tree is no longer locked lets the
        // assertions read the finished files.
        waitFor(() -> false == project.getWorkspace().isTreeLocked());
    }

    private static TranslationStringsGenerator generator(WizardDialog dialog)
    {
        // The wizard keeps its generator in a private field named generator.
        return TestProjects.field(dialog.getCurrentPage().getWizard(), "generator"); //$NON-NLS-1$
    }

    private static String key(FeatureValue value)
    {
        return value.getContextKey().getFeatureKey().toString();
    }

    private static List<Control> controls(WizardDialog dialog)
    {
        return TranslationRootPreferencePageTest.controls(dialog.getShell());
    }
}
