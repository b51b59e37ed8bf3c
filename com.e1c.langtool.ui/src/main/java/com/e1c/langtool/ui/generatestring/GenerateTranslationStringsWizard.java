/*
 * Drives a JFace wizard that collects translatable strings from a whole project, or from given
 * project objects only, and saves them to a storage. init must run before the pages are added. It
 * builds the generator, binds it to the project and restores the options last used for that
 * project from a per-project section of the plugin's dialog settings. Every page gets the same
 * generator, so choices made on any page land in one shared object that performFinish then runs
 * inside the container's progress context. Errors go to an error dialog with an extra skip button,
 * and after a completed finish the generator's options are written back to the same section.
 */
package com.e1c.langtool.ui.generatestring;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.generatestring.FillUpType;
import com.e1c.langtool.generatestring.ProjectGenerateTranslationStrings;
import com.e1c.langtool.generatestring.ProjectObjectsGenerateTranslationStrings;
import com.e1c.langtool.generatestring.TranslationStringsGenerator;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.StorageID;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This is wizard class to generate translation strings. It contains the settings page, an optional filter
 * settings page and the preview page, and saves collected strings to the selected storage
 */
public class GenerateTranslationStringsWizard extends Wizard implements IWizard {

	/**
	 * Keys inside the per-project dialog settings section; init reads each of them and
	 * saveSettings writes each of them, so renaming one makes values stored under the old key
	 * unreadable.
	 */
	private static final String SETTINGS_COLLECT_MODEL_STRINGS = "collectModelStrings";
	private static final String SETTINGS_COLLECT_INTERFACE_STRINGS = "collectInterfaceStrings";
	private static final String SETTINGS_COLLECT_MODEL_TYPE = "collectModelType";
	private static final String SETTINGS_LANGUAGES = "languages";
	private static final String SETTINGS_STORAGE_ID = "storageId";

	private static final String SETTINGS_FILLUP_TYPE = "fillUpType";

	private static final String SETTINGS_TRANS_PROVIDER_ID = "translationProviderId";

	private static final String SETTINGS_TRANS_CHECK_ANY_AVAILABLE = "checkTranslationsInAnyAvailableStorage";

	@Inject
	private ITranslatingProjectManager projectManager;

	@Inject
	private IStorageSettingsManager settingsManager;
	
	@Inject
	private FilterSettingsPageSectionFactory pageSectionFactory;

	@Inject
	private Provider<PreviewStringsWizardPage> previewStringsPageProvider;
	@Inject
	private Provider<GenerateSettingsWizardPage> settingsPageProvider;
	@Inject
	private Provider<FilterSettingsWizardPage> filterSettingsPageProvider;

	/**
	 * Created in addPages; filterSettingsPage stays null when the project has no filter sections,
	 * which is why canFinish and performFinish test it for null.
	 */
	private GenerateSettingsWizardPage settingsPage;
	private FilterSettingsWizardPage filterSettingsPage;
	private PreviewStringsWizardPage previewPage;

	/**
	 * Assigned by createGenerator during init; it must exist before addPages, which hands it to
	 * every page and reads its translating project.
	 */
	protected TranslationStringsGenerator generator;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		super.addPages();

		settingsPage = getSettingsPage();
		settingsPage.setGenerator(generator);
		this.addPage(settingsPage);
		
		// The filter page is added only when the section factory reports sections for this
		// translating project, so the wizard has either two or three pages.
		if (pageSectionFactory.hasSections(generator.getTranslatingProject())) {
			filterSettingsPage = getFilterSettingsPage();
			filterSettingsPage.setGenerator(generator);
			this.addPage(filterSettingsPage);
		}

		previewPage = getPreviewStringsPage();
		previewPage.setGenerator(generator);
		this.addPage(previewPage);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	@Override
	public boolean canFinish() {
		// Finish is enabled from whichever of the wizard's own pages is current, as soon as that
		// page is complete; for any other page it is disabled.
		if (getContainer().getCurrentPage().equals(settingsPage)) {
			return settingsPage.isPageComplete();
		} else if (filterSettingsPage != null && getContainer().getCurrentPage().equals(filterSettingsPage)) {
			return filterSettingsPage.isPageComplete();
		} else if (getContainer().getCurrentPage().equals(previewPage)) {
			return previewPage.isPageComplete();
		} else {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {

		// Failing checkSettings does not block finishing outright. showTranslationErrorDialog
		// returns true when there are no errors or the user presses skip, and then the run goes
		// ahead; any other button keeps the wizard open by returning false.
		if (generator.checkSettings() || (showTranslationErrorDialog(generator.getErrors()))) {

			// Filter page values are pushed into the generator only when finishing from that page,
			// and this happens before the run reads them.
			if (filterSettingsPage != null && getContainer().getCurrentPage().equals(filterSettingsPage)) {
				filterSettingsPage.updateFilterParameters();
			}

			try {
				// The first two arguments fork the work off the UI thread and allow it to be
				// cancelled.
				getContainer().run(true, true, new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// Finishing before the preview page means nothing is collected yet, so
						// collecting and saving happen in one pass. From the preview page only
						// the values already collected for it are saved. The monitor total is
						// one unit per value.
						if (!getContainer().getCurrentPage().equals(previewPage)) {
							collectAndSaveTranslationStrings(monitor);
						} else {
							monitor.beginTask(Messages.GenerateTranslationStringsWizard_Saving_translations,
									generator.getCollectedValues().size());
							generator.saveCollectedStrings(SubMonitor.convert(monitor, generator.getCollectedValues().size()));
						}

						monitor.done();
					}
				});

				// Errors gathered during the run are shown afterwards, since the generator was
				// told in init to go on after the first error. The dialog's answer is ignored
				// here, so the wizard still closes and saves its settings.
				if (!generator.getErrors().isEmpty()) {
					showTranslationErrorDialog(generator.getErrors());
				}
			} catch (InvocationTargetException e) {
				// An exception thrown by the run is only logged, and the wizard still closes with
				// its settings saved. An InterruptedException instead keeps the wizard open and
				// skips saving the settings.
				UiPlugin.logError(e);
			} catch (InterruptedException e) {
				return false;
			}

		} else {
			return false;
		}

		saveSettings();

		return true;
	}

	/**
	 * Must be called before the pages are added. An empty projectObjects means the whole project
	 * is processed; defaults are set first and then overridden by any saved section.
	 */
	public void init(IProject project, Collection<TranslationSource> projectObjects) {
		Assert.isNotNull(project, "Project cannot be null");
		Assert.isNotNull(projectObjects, "Project object collection cannot be null");

		setWindowTitle(Messages.GenerateTranslationStringsWizard_WindowTitle);

		createGenerator(projectObjects);
		generator.setTranslatingProject(projectManager.getProject(project));
		generator.setContinueAfterFirstError(true);

		// Only a translating project gets all its interface languages preselected and a progress
		// monitor; otherwise languages stay as the generator set them unless a saved section
		// replaces them.
		if (generator.getTranslatingProject().isTranslating()) {
			generator.setLanguages(Lists.newArrayList(generator.getTranslatingProject().getInterfaceLanguages()));
			this.setNeedsProgressMonitor(true);
		}

		// The storage configured for editing in the project's storage settings is the default, and
		// the saved storage id below replaces it.
		generator.setStorageId(settingsManager.getSettingsOrDefault(project).getEdit().getStorageId());

		IDialogSettings settings = getDialogSettings().getSection(project.getName());

		// The section is null until a finish has saved settings for a project with this name, so a
		// first run keeps the defaults above.
		if (settings != null) {
			generator.setCollectInterfaceStrings(settings.getBoolean(SETTINGS_COLLECT_INTERFACE_STRINGS));
			ICollectingParameters.CollectModelType type =
					ICollectingParameters.CollectModelType.forName(settings.get(SETTINGS_COLLECT_MODEL_TYPE));
			// forName gives null for a missing or unknown stored name, and NONE is used in that
			// case.
			if (type == null) {
				type = ICollectingParameters.CollectModelType.NONE;
			}
			generator.setCollectModelType(type);
			// Saved codes are matched against the project's current languages, not used as they
			// are. For example, saved codes en and de with interface languages en and fr select
			// only en, and a code no longer in the project is dropped.
			final List<String> languageCodes = Lists.newArrayList(settings.getArray(SETTINGS_LANGUAGES));
			generator.setLanguages(Lists.newArrayList());

			for(TranslateLanguage language : generator.getTranslatingProject().getInterfaceLanguages()) {
				if (languageCodes.contains(language.getLanguageCode())) {
					generator.addLanguage(language);
				}
			}

			// The default language is checked on its own because the interface-language loop may
			// not include it.
			if(generator.getTranslatingProject().getDefaultLanguage() != null 
					&& languageCodes.contains(generator.getTranslatingProject().getDefaultLanguage().getLanguageCode())) {
				generator.addLanguage(generator.getTranslatingProject().getDefaultLanguage());
			}

			generator.setCollectModelStrings(settings.getBoolean(SETTINGS_COLLECT_MODEL_STRINGS));
			StorageID storageId = StorageID.create(settings.get(SETTINGS_STORAGE_ID));
			generator.setStorageId(storageId);
			generator.setFillUpType(FillUpType.fromString(settings.get(SETTINGS_FILLUP_TYPE)));
			generator.setTranslationProviderId(settings.get(SETTINGS_TRANS_PROVIDER_ID));
			generator.setCheckTranslationsInAnyAvailableStorage(settings.getBoolean(SETTINGS_TRANS_CHECK_ANY_AVAILABLE));
		}
	}

	@Override
	public void dispose() {
		// generator is still null if init was never called.
		if (generator != null) {
			generator.dispose();
		}

		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#getDialogSettings()
	 */
	@Override
	public IDialogSettings getDialogSettings() {
		// All projects share one section named after this class inside the plugin's settings; init
		// and saveSettings work in a subsection named after each project.
		return DialogSettings.getOrCreateSection(UiPlugin.getDefault().getDialogSettings(), GenerateTranslationStringsWizard.class
				.getName());
	}

	protected void createGenerator(Collection<TranslationSource> projectObjects) {
		// An empty collection selects a generator for the whole project. Otherwise a generator
		// limited to the given objects is taken from the plugin's injector, and the cast holds
		// because generator was just assigned that type.
		if (projectObjects.isEmpty()) {
			generator = UiPlugin.getDefault().getInjector().getInstance(ProjectGenerateTranslationStrings.class);
		} else {
			generator = UiPlugin.getDefault().getInjector().getInstance(ProjectObjectsGenerateTranslationStrings.class);
			((ProjectObjectsGenerateTranslationStrings) generator).setProjectObjects(projectObjects);
		}
	}

	/**
	 * @return Page of preview result
	 */
	protected PreviewStringsWizardPage getPreviewStringsPage() {
		return this.previewStringsPageProvider.get();
	}

	/**
	 * @return Page of settings to collect and save
	 */
	protected GenerateSettingsWizardPage getSettingsPage() {
		return this.settingsPageProvider.get();
	}

	/**
	 * @return Page of filter settings
	 */
	protected FilterSettingsWizardPage getFilterSettingsPage() {
		return this.filterSettingsPageProvider.get();
	}

	/**
	 * The general method to collect and save translation strings. It's call method with progress monitor
	 * in method <code>performFinish()</code>
	 */
	protected void collectAndSaveTranslationStrings(IProgressMonitor monitor) {
		generator.collectAndSaveStrings(monitor);
	}

	/**
	 * Save all settings of wizard
	 */
	private void saveSettings() {
		// getOrCreateSection makes the first finish create the per-project section that init looks
		// up next time.
		IDialogSettings settings = DialogSettings.getOrCreateSection(this.getDialogSettings(), generator.getProject()
				.getName());
		settings.put(SETTINGS_COLLECT_MODEL_STRINGS, generator.isCollectModelStrings());
		settings.put(SETTINGS_COLLECT_INTERFACE_STRINGS, generator.isCollectInterfaceStrings());
		settings.put(SETTINGS_COLLECT_MODEL_TYPE, generator.getCollectModelType().toString());

		// Only language codes are stored; init maps them back to the project's language objects.
		String[] languageArray = new String[generator.getLanguages().size()];

		for (int i = 0; i < languageArray.length; i++) {
			TranslateLanguage language = generator.getLanguages().get(i);
			languageArray[i] = language.getLanguageCode();
		}

		settings.put(SETTINGS_LANGUAGES, languageArray);
		settings.put(SETTINGS_STORAGE_ID, generator.getStorageId().toString());
		settings.put(SETTINGS_FILLUP_TYPE, generator.getFillUpType().toString());
		settings.put(SETTINGS_TRANS_PROVIDER_ID, generator.getTranslationProviderId());
		settings.put(SETTINGS_TRANS_CHECK_ANY_AVAILABLE, generator.isCheckTranslationsInAnyAvailableStorage());
	}

	/**
	 * Returns true when there is nothing to report or the user chose skip, and false for any other
	 * button or if running the dialog task throws. Only the first error in the collection is
	 * shown.
	 */
	private boolean showTranslationErrorDialog(Collection<Exception> errors) {
		if (errors.isEmpty()) {
			return true;
		}
		final Exception exc = errors.iterator().next();

		final FutureTask<Integer> futureTask = new FutureTask<Integer>(() -> {
			SkipErrorDialog errorDialog = new SkipErrorDialog(getShell(),
					Messages.GenerateTranslationStringsWizard_ErrorDialogTitle,
					Messages.GenerateTranslationStringsWizard_ErrorDialogMsgWhileTranslating,
					new Status(IStatus.ERROR, "com.e1c.langtool.ui", exc.getMessage(), exc), IStatus.ERROR);
			return errorDialog.open();
		});
		// syncExec runs the dialog on the display thread and waits for it, and the FutureTask
		// carries the dialog's return code back to this thread.
		Display.getDefault().syncExec(futureTask);

		try {
			if (futureTask.get() == SkipErrorDialog.SKIP_ID) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Error dialog with one extra button whose id also serves as the dialog's return code, so the
	 * caller can tell skip apart from the standard buttons.
	 */
	private static class SkipErrorDialog extends ErrorDialog {

		public static final int SKIP_ID = 47;

		public SkipErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask) {
			super(parentShell, dialogTitle, message, status, displayMask);
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			createButton(parent, SKIP_ID, Messages.GenerateTranslationStringsWizard_ErrorDialogSkipButton, false);
		}

		@Override
		protected void buttonPressed(int id) {
			// The base handling runs first; for skip the return code is then set to SKIP_ID and
			// the dialog is closed here.
			super.buttonPressed(id);
			if (id == SKIP_ID) {
				setReturnCode(SKIP_ID);
				close();
			}
		}
	}

}
