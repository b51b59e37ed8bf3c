/*
 * Shows a resizable dialog for editing one translation, for one key and language, in several
 * storages at once. create takes the services from the plugin injector. createDialogArea builds
 * one StorageEntryComposite for the project's edit storage and one for each read storage that can
 * hold the key's feature, recording each in entries. Stored values are loaded asynchronously once
 * the area is built, and okPressed writes back only the rows whose text changed.
 */
package com.e1c.langtool.ui.storage;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.IEditingContext;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.storage.model.EditSettings;
import com.e1c.langtool.storage.model.ProjectStorageSettings;
import com.e1c.langtool.storage.model.StorageSettings;
import com.e1c.langtool.storage.model.StorageSettingsUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class MultiStorageEditorDialog extends TitleAreaDialog {

	private final IStorageSettingsManager storageSettingsManager;
	private final ValidatorRegistry registry;
	private final ITranslationStorageManager sorageManager;
	/**
	 * Resolves the settings manager, validator registry and storage manager through the plugin's
	 * injector, so callers pass only the UI context.
	 */
	public static MultiStorageEditorDialog create(Shell parentShell, IEditingContext editingContext,
			ContextTranslationKey contextKey, TranslateLanguage language, Supplier<StorageID> storageId) {
		IStorageSettingsManager storageSettingsManager = UiPlugin.getDefault().getInjector().getInstance(IStorageSettingsManager.class);
		ValidatorRegistry registry = UiPlugin.getDefault().getInjector().getInstance(ValidatorRegistry.class);
		ITranslationStorageManager sorageManager = UiPlugin.getDefault().getInjector().getInstance(ITranslationStorageManager.class);
		MultiStorageEditorDialog editorDialog = new MultiStorageEditorDialog(parentShell, editingContext, contextKey, language, storageId,
			storageSettingsManager, registry, sorageManager);
		return editorDialog;
	}

	/**
	 * Maps each storage's settings to its editor row; okPressed walks it in HashMap order, so the
	 * order of writes across storages is not fixed.
	 */
	private final Map<StorageSettings, StorageEntryComposite> entries = new HashMap<>();
	private final IEditingContext editingContext;
	private final TranslateLanguage language;
	private final ContextTranslationKey contextKey;
	private String errorMessage;
	private final Supplier<StorageID> currentStorageId;

	protected MultiStorageEditorDialog(Shell parentShell,IEditingContext editingContext, ContextTranslationKey contextKey,
			TranslateLanguage language, Supplier<StorageID> storageId, IStorageSettingsManager storageSettingsManager, ValidatorRegistry registry,
			ITranslationStorageManager sorageManager) {
		super(parentShell);
		this.editingContext = editingContext;
        this.contextKey = contextKey;
        this.language = language;
        this.currentStorageId = storageId;
        this.storageSettingsManager = storageSettingsManager;
        this.registry = registry;
        this.sorageManager = sorageManager;
		setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | getDefaultOrientation());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		setTitle(Messages.MultiStorageEditorDialog_Edit_translation);

		String description = MessageFormat.format(Messages.MultiStorageEditorDialog_Edit_translation_into__0__Context_ID_1_2,
				language.getName(), contextKey.getResourceId(), contextKey.getFeatureKey());
		setMessage(description);

		// Rows go into a vertically scrolling composite whose content is top; with expansion on in
		// both directions the content fills the viewport when it is smaller.
		ScrolledComposite scrolled = new ScrolledComposite(composite, SWT.V_SCROLL);
		GridLayoutFactory.fillDefaults().applyTo(scrolled);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(scrolled);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);

        Composite top = new Composite(scrolled, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginBottom = 4;
		layout.marginTop = 4;
		layout.marginLeft = 4;
		layout.marginRight = 4;
		top.setLayout(layout);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(top);

		scrolled.setContent(top);
		ProjectStorageSettings projectSettings = storageSettingsManager.getSettingsOrDefault(editingContext.getProject());
		List<StorageSettings> storages = projectSettings.getReadStorageSettings();
		EditSettings edit = projectSettings.getEdit();
		scrolled.setRedraw(false);
		// The edit storage always comes first; a read storage is added only when canStoreFeature
		// accepts the key's feature settings.
		createStorageEntry(top, edit);
		for (StorageSettings settings : storages) {
			if (!StorageSettingsUtils.canStoreFeature(settings, contextKey.getFeatureSettings())) {
				continue;
			}
			createStorageEntry(top, settings);
		}
		scrolled.setMinHeight(200);
		top.layout();
		// The preferred size of the laid-out rows becomes the scroll minimum, so a vertical
		// scrollbar appears once the viewport is shorter than all rows.
		scrolled.setMinSize(top.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolled.setRedraw(true);
		// Values are loaded after the dialog area returns by posting refresh for each row to the
		// UI thread; each refresh posts once more to set its document text and dirty baseline.
		getShell().getDisplay().asyncExec(() -> entries.forEach((k, v) -> v.refresh()));
		setErrorMessage(errorMessage);
		applyDialogFont(composite);
		return composite;
	}

	private void createStorageEntry(Composite parent, StorageSettings settings) {
		// Each row gets its own validation context; all of them share the key, language and source
		// project, and differ only in the storage they resolve.
		IInputValidator validator = new FeatureValueEditorValidator(registry, new FeatureValueValidator.ValidationContext() {

			public IProject getProject() {
				return contextKey.getSourceProject();
			}

			@Override
			public TranslationKey getTranslationKey() {
				return contextKey;
			}

			public TranslateLanguage getLanguage() {
                return language;
			}

			// Looks the storage up through sorageManager on every call, using the key's source
			// project and this row's storage id.
			public ITranslationStorageProvider.Storage getStorage() {
				return sorageManager.getStorage(contextKey.getSourceProject(), settings.getStorageId());
			}
		});
		StorageEntryComposite editEntry = new StorageEntryComposite(parent, editingContext, settings, contextKey, language,
		    validator);
		entries.put(settings, editEntry);
		// The supplier is consulted for every row; a null id means no row takes the focus.
		if (currentStorageId.get() != null && currentStorageId.get().equals(settings.getStorageId())) {
			editEntry.setFocus();
		}
	}

	@Override
	protected void okPressed() {
		// Only rows whose text differs from the value loaded by refresh are written, through the
		// editing context, to their own storage id.
		for (Map.Entry<StorageSettings, StorageEntryComposite> entry : entries.entrySet()) {
			try {
				if (entry.getValue().isDirty()) {
					editingContext.setTranslation(entry.getKey().getStorageId(), contextKey, language, entry.getValue().getTextValue());
				}
			} catch (Exception e) {
				UiPlugin.logError(e);
			}
		}
		super.okPressed();
	}
}
