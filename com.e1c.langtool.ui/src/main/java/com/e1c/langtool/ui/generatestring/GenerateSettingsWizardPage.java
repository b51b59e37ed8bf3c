/*
 * Builds the settings page that configures a TranslationStringsGenerator before strings are
 * generated: which strings to collect, which languages to target, which writable storage receives
 * the results and how blank translations are filled up. The generator has to be supplied through
 * setGenerator before createControl runs. Every widget takes its initial state from the generator,
 * and most listeners write the user's choices back into it. createControl builds the collect,
 * language, storage and fill-up sections in that order, then fills the language table and the
 * storage combo. After most changes the page asks the generator's checkSettings whether the wizard
 * may continue.
 */
package com.e1c.langtool.ui.generatestring;

import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.external.ExternalTranslationProviderAttrs;
import com.e1c.langtool.external.IExternalTranslationManager;
import com.e1c.langtool.external.ITranslationProviderRegistry;
import com.e1c.langtool.generatestring.FillUpType;
import com.e1c.langtool.generatestring.TranslationStringsGenerator;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.ui.TransSharedImages;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Table;

/**
 * Wizard page for the generator string
 *
 */
public class GenerateSettingsWizardPage extends WizardPage
{

	/**
	 * Supplies the project's storage IDs, the storages themselves for the read-only filter, and
	 * the storage providers that StorageLabelProvider asks for descriptions.
	 */
	@Inject
	protected ITranslationStorageManager storageManager;
	/**
	 * Read only in initFillUpFromExternalTranslationProvider, where it gives access to the
	 * registry of external translation providers.
	 */
	@Inject
	protected IExternalTranslationManager translationManager;
	
	/**
	 * This field, the model checkbox and the five model-type radios stay null when
	 * createCollectCheckbox takes its early branch; the shared listener compares against them with
	 * equals, which is false for a null field.
	 */
	protected Button collectInterfaceStringsCheckbox;
	
	protected Button collectModelStringsCheckbox;
	
	/**
	 * The listener maps these radios to CollectModelType ANY, NONE, COMPUTED_ONLY,
	 * UNKNOWN_METHODS_ONLY and TAGS_ONLY; they are enabled only while the generator collects model
	 * strings.
	 */
	protected Button collectModelTypeAnyRadio;
	protected Button collectModelTypeNoneRadio;
	protected Button collectModelTypeOnlyRadio;
	protected Button collectUnknownMethodOnlyRadio;
	protected Button collectTagsOnlyRadio;
	
	/**
	 * All three fill-up buttons are SWT.RADIO buttons with the same parent group, so SWT lets only
	 * one of them be selected at a time.
	 */
	protected Button fillupByBlankRadio;
	protected Button fillupFromSourceLanguageCheckbox;
	protected Button fillupFromExternalProviderCheckbox;
	
	/**
	 * The check state of each row mirrors whether the generator's language list contains that
	 * language; checking or unchecking a row adds or removes it there.
	 */
	protected CheckboxTableViewer languagesViewer;
	
	/**
	 * Shared state for the whole page: widgets read their defaults from it, listeners write into
	 * it and validatePage asks it for completeness.
	 */
	protected TranslationStringsGenerator generator;
	
	protected ComboViewer storageCombobox;
	
	protected ComboViewer externalProviderCombobox;
	
	/**
	 * The label providers are created once with the page; StorageLabelProvider resolves its text
	 * through storageManager and the generator's project each time a label is drawn.
	 */
	protected ILabelProvider lableProvider = new LanguageLableProvider();
	
	protected ILabelProvider storageLabelProvider = new StorageLabelProvider();
	
	protected ILabelProvider externalProviderLabelProvider = new ExternalProviderLableProvider();
	
	public GenerateSettingsWizardPage()
	{
		// Registers the page under the name GenerateSettingsPage with a localized title and the
		// banner image from the shared image registry.
		super("GenerateSettingsPage", Messages.GenerateSettingsWizardPage_Settings,  //$NON-NLS-1$
				TransSharedImages.getImageDescriptor("com.e1c.langtool.ui/wizban/generatestring_settings_wizard.png")); //$NON-NLS-1$
		setDescription(Messages.GenerateSettingsWizardPage_Description);
	}
	
	/**
	 * Listener. Run settings when chosen
	 */
	protected SelectionListener listener = new SelectionAdapter() {
		// Dispatches on the widget that fired the event, pushes the matching setting into the
		// generator, and then re-evaluates page completion.
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Guards against events without a source, which would otherwise hit equals on null.
			Object source = e.getSource(); 
			if (source == null)
			{
				return;
			}
			if (source.equals(collectInterfaceStringsCheckbox)) 
			{
				getGenerator().setCollectInterfaceStrings(collectInterfaceStringsCheckbox.getSelection());
			}
			else if (source.equals(collectModelStringsCheckbox)) 
			{
				getGenerator().setCollectModelStrings(collectModelStringsCheckbox.getSelection());
			}
			else if (source.equals(collectModelTypeAnyRadio) 
					|| source.equals(collectModelTypeNoneRadio)
					|| source.equals(collectModelTypeOnlyRadio)
					|| source.equals(collectUnknownMethodOnlyRadio)
					|| source.equals(collectTagsOnlyRadio))
			{
				// Reaching the final else means the source was the None radio, because the
				// enclosing condition admits only these five buttons.
				if (source.equals(collectModelTypeAnyRadio)) 
				{
					getGenerator().setCollectModelType(ICollectingParameters.CollectModelType.ANY);
				}
				else if (source.equals(collectModelTypeOnlyRadio)) 
				{
					getGenerator().setCollectModelType(ICollectingParameters.CollectModelType.COMPUTED_ONLY);
				}
				else if (source.equals(collectUnknownMethodOnlyRadio)) 
				{
					getGenerator().setCollectModelType(ICollectingParameters.CollectModelType.UNKNOWN_METHODS_ONLY);
				}
				else if (source.equals(collectTagsOnlyRadio)) 
				{
					getGenerator().setCollectModelType(ICollectingParameters.CollectModelType.TAGS_ONLY);
				}
				else 
				{
					getGenerator().setCollectModelType(ICollectingParameters.CollectModelType.NONE);
				}
			}
			else if (source.equals(fillupFromSourceLanguageCheckbox) || source.equals(fillupFromExternalProviderCheckbox) || source.equals(fillupByBlankRadio)) {
				// Reads the buttons' current state rather than the event source. SWT also sends a
				// selection event to the radio being deselected, and this way both events give the
				// same fill-up type.
				if (fillupFromSourceLanguageCheckbox.getSelection()) {
					getGenerator().setFillUpType(FillUpType.FROM_SOURCE_LANGUAGE);
				} else if (fillupFromExternalProviderCheckbox.getSelection()) {
					getGenerator().setFillUpType(FillUpType.FROM_PROVIDER);
				} else {
					getGenerator().setFillUpType(FillUpType.NOT_FILLUP);
				}
			}
			// Every branch ends here, so even an unrecognized source re-runs checkSettings.
			setPageComplete(validatePage()); 
		}
	};

	public TranslationStringsGenerator getGenerator() {
		return generator;
	}

	/**
	 * Must be called before createControl, because the create methods dereference the generator
	 * without a null check.
	 */
	public void setGenerator(TranslationStringsGenerator generator) {
		this.generator = generator;
	}
	
	@Override
	public void createControl(Composite parent) {
		// The section builders run before the language table and storage combo get their input,
		// because addLanguagesToTable and setInput need viewers that already exist.
		Font font = parent.getFont();
		Composite topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayout(new GridLayout());
		topLevel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		topLevel.setFont(font);
		
		//Create controls
		createCollectCheckbox(topLevel);
		createLanguageTable(topLevel);
		createStorageControl(topLevel);
		createFillupControl(topLevel);
				
		//add languages
		addLanguagesToTable();
		
		// Only writable storages are offered as targets. Without a project, or when an ID resolves
		// to no storage, the entry is dropped, so a null project empties the list.
		List<StorageID> storageIds = storageManager.getStorageIds(getGenerator().getProject());
		//exclude read only storages
		storageIds = storageIds.stream().filter(s -> {
			IProject project = getGenerator().getProject();
			if (project == null) {
				return false;
			}
			ITranslationStorageProvider.Storage storage = storageManager.getStorage(project, s);
			if (storage == null) {
				return false;
			} else {
				return !storage.isReadOnly();
			}
		})
		.collect(Collectors.toList());
		storageCombobox.setInput(storageIds);
		
		// Keeps the generator's storage if it survived the filter, otherwise picks the first
		// writable one. For example, if the saved ID is read-only and the list is [A, B], A is
		// selected. setSelection notifies the listener added in createStorageControl, which writes
		// A into the generator; an empty selection leaves the generator's ID unchanged.
		if ((getGenerator().getStorageId() != null && storageIds.contains(getGenerator().getStorageId())))
		{
			storageCombobox.setSelection(new StructuredSelection(getGenerator().getStorageId()));
		}
		else if (!storageIds.isEmpty())
		{
			storageCombobox.setSelection(new StructuredSelection(storageIds.get(0)));
		}
		else
		{
			storageCombobox.setSelection(new StructuredSelection());
		}
		
		// Clears any message before the first validation, so only checkSettings decides the
		// initial state.
		setErrorMessage(null);
		setMessage(null);
		setControl(topLevel);
		// Computes completion once with the defaults, since no listener has fired yet.
		setPageComplete(validatePage());
	}

	/**
	 * Create controls for fillup utility
	 * @param parent
	 */
	protected void createFillupControl(Composite parent) {
		// Builds the three fill-up radios, the provider combo and the nested storage-check choice,
		// and wires their enablement to the current fill-up type.
		Font font = parent.getFont();
		
		Group fillUpGroup = new Group(parent, SWT.NONE);
		fillUpGroup.setText(Messages.GenerateSettingsWizardPage_Fill_up_blank_translations);
		// Two columns: the first two radios span both columns, while the translate-with radio and
		// the provider combo share one row.
		fillUpGroup.setLayout(new GridLayout(2, false));
		fillUpGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fillupByBlankRadio = new Button(fillUpGroup, SWT.RADIO);
		fillupByBlankRadio.setText(Messages.GenerateSettingsWizardPage_do_not_fill_up);
		fillupByBlankRadio.setSelection(getGenerator().getFillUpType() == FillUpType.NOT_FILLUP);
		fillupByBlankRadio.addSelectionListener(listener);
		GridData fillUpByBlankGridData = new GridData();
		fillUpByBlankGridData.horizontalSpan = 2;
		fillupByBlankRadio.setLayoutData(fillUpByBlankGridData);
		
		fillupFromSourceLanguageCheckbox = new Button(fillUpGroup, SWT.RADIO);
		fillupFromSourceLanguageCheckbox.setText(Messages.GenerateSettingsWizardPage_from_source_language_if_exist);
		fillupFromSourceLanguageCheckbox.setSelection(getGenerator().getFillUpType() == FillUpType.FROM_SOURCE_LANGUAGE);
		fillupFromSourceLanguageCheckbox.addSelectionListener(listener);
		GridData fillUpfromSourceGridData = new GridData();
		fillUpfromSourceGridData.horizontalSpan = 2;
		fillupFromSourceLanguageCheckbox.setLayoutData(fillUpfromSourceGridData);

		fillupFromExternalProviderCheckbox = new Button(fillUpGroup, SWT.RADIO);
		fillupFromExternalProviderCheckbox.setText(Messages.GenerateSettingsWizardPage_translate_with);
		fillupFromExternalProviderCheckbox.setSelection(getGenerator().getFillUpType() == FillUpType.FROM_PROVIDER);
		fillupFromExternalProviderCheckbox.addSelectionListener(listener);
		
		externalProviderCombobox = new ComboViewer(fillUpGroup, SWT.BORDER | SWT.READ_ONLY);
		externalProviderCombobox.setLabelProvider(externalProviderLabelProvider);
		externalProviderCombobox.setContentProvider(ArrayContentProvider.getInstance());
		Combo externalCombo = externalProviderCombobox.getCombo();
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		externalCombo.setLayoutData(gridData);
		externalCombo.setFont(font);
		
		// The nested group has its own parent, so its two radios form a separate exclusive set
		// from the fill-up radios.
		Group checkTranslationsGroup = new Group(fillUpGroup, SWT.NONE);
		checkTranslationsGroup.setLayout(new GridLayout(1, false));
		checkTranslationsGroup.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		checkTranslationsGroup.setText(Messages.GenerateSettingsWizardPage_Check_translations_in_storage);
		
		// Both storage-check radios start disabled when the generator is set not to fill up.
		boolean editable = getGenerator().getFillUpType() != FillUpType.NOT_FILLUP;
		
		Button checkInAny = new Button(checkTranslationsGroup, SWT.RADIO);
		checkInAny.setText(Messages.GenerateSettingsWizardPage_any_avalabele);
		checkInAny.setSelection(getGenerator().isCheckTranslationsInAnyAvailableStorage());
		checkInAny.setEnabled(editable);
		
		Button checkInCurrent = new Button(checkTranslationsGroup, SWT.RADIO);
		checkInCurrent.setText(Messages.GenerateSettingsWizardPage_only_selected_to_store_to);
		checkInCurrent.setSelection(!getGenerator().isCheckTranslationsInAnyAvailableStorage());
		checkInCurrent.setEnabled(editable);
		
		// Both radios share this listener and always store checkInAny's state. An event from
		// either button therefore writes the same value, true only when "any available" is
		// selected.
		SelectionListener radioSelectionadapter = SelectionListener.widgetSelectedAdapter(e -> {
			getGenerator().setCheckTranslationsInAnyAvailableStorage(checkInAny.getSelection());
		});
		checkInAny.addSelectionListener(radioSelectionadapter);
		checkInCurrent.addSelectionListener(radioSelectionadapter);
		
		// Added after the shared listener on each fill-up radio, so by the time it runs the
		// generator's fill-up type already reflects the click.
		SelectionListener adapter = SelectionListener.widgetSelectedAdapter(e -> {
			boolean enabled = getGenerator().getFillUpType() != FillUpType.NOT_FILLUP;
			checkInAny.setEnabled(enabled);
			checkInCurrent.setEnabled(enabled);
			// With no fill-up the storage check is locked to the selected storage. No selection
			// event follows the radio changes, so the generator is set here too.
			if (!enabled) {
				checkInCurrent.setSelection(true);
				checkInAny.setSelection(false);
				getGenerator().setCheckTranslationsInAnyAvailableStorage(false);
			}
		});
		fillupByBlankRadio.addSelectionListener(adapter);
		fillupFromSourceLanguageCheckbox.addSelectionListener(adapter);
		fillupFromExternalProviderCheckbox.addSelectionListener(adapter);
		
		// Runs last because it reads fillupFromExternalProviderCheckbox's selection to set the
		// combo's initial enablement.
		initFillUpFromExternalTranslationProvider();
	}

	/**
	 * Create storage control 
	 * @param parent
	 */
	protected void createStorageControl(Composite parent)
	{
		// Creates the target-storage combo; its items are set later by createControl once the
		// writable storages are known.
		Font font = parent.getFont();		
		Group storageGroup = new Group(parent, SWT.NONE);
		storageGroup.setLayout(new GridLayout(1, false));
		storageGroup.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		storageGroup.setFont(font);			
		storageGroup.setText(Messages.GenerateSettingsWizardPage_Store_translation_to);
		storageCombobox = new ComboViewer(storageGroup, SWT.BORDER | SWT.READ_ONLY);
		storageCombobox.setLabelProvider(storageLabelProvider);
		storageCombobox.setContentProvider(ArrayContentProvider.getInstance());
		Combo combo = storageCombobox.getCombo();
		//Create layout data
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.setFont(font);
		// Fires both on user choice and on the programmatic selection in createControl.
		// Non-StorageID or empty selections leave the generator's storage untouched.
		storageCombobox.addSelectionChangedListener(event -> {
			Object element = ((IStructuredSelection)event.getSelection()).getFirstElement();
			if (element instanceof StorageID)
			{
				getGenerator().setStorageId((StorageID)element);
			}
			
		});
	}

	/**
	 * Create checkboxes
	 * @param parent
	 */
	protected void createCollectCheckbox(Composite parent) {
		
		// With no model languages and no default language, only interface strings can be
		// collected. The generator is forced to interface-only and no collect widgets are built.
		if (getGenerator().getTranslatingProject().getModelLanguages().isEmpty()
				&& getGenerator().getTranslatingProject().getDefaultLanguage() == null) {
			getGenerator().setCollectInterfaceStrings(true);
			getGenerator().setCollectModelStrings(false);
		} else {
			// Widens the parent's vertical spacing only when the collect groups are shown.
			Layout layout = parent.getLayout();
			if (layout instanceof GridLayout) {
				GridLayout parentGrid = (GridLayout)layout;
				parentGrid.verticalSpacing = 10;
			}
			
			Font font = parent.getFont();
			
			Group collectGroup = new Group(parent, SWT.SHADOW_NONE);
			collectGroup.setText(Messages.GenerateSettingsWizardPage_Collect);
			collectGroup.setLayout(new GridLayout(1, false));
			collectGroup.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
			collectGroup.setFont(font);
			
			//Interface strings
			collectInterfaceStringsCheckbox = new Button(collectGroup, SWT.CHECK);
			collectInterfaceStringsCheckbox.setText(Messages.GenerateSettingsWizardPage_Collect_Interface_strings);
			collectInterfaceStringsCheckbox.setSelection(getGenerator().isCollectInterfaceStrings());
			collectInterfaceStringsCheckbox.addSelectionListener(listener);
			
			collectModelStringsCheckbox = new Button(collectGroup, SWT.CHECK);
			collectModelStringsCheckbox.setText(Messages.GenerateSettingsWizardPage_Collect_Model_strings);
			// Its initial selection is set further down, after the enablement adapter has been
			// attached.
			collectModelStringsCheckbox.addSelectionListener(listener);
			
			// Created on the page composite rather than inside collectGroup, so the model-type
			// radios appear as a sibling section below it.
			Group collectModelTypeGroup = new Group(parent, SWT.SHADOW_NONE);
			collectModelTypeGroup.setText(Messages.GenerateSettingsWizardPage_Collect_strings);
			collectModelTypeGroup.setLayout(new GridLayout(1, false));
			collectModelTypeGroup.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
			collectModelTypeGroup.setFont(font);

			collectModelTypeAnyRadio = new Button(collectModelTypeGroup, SWT.RADIO);
			collectModelTypeAnyRadio.setText(Messages.GenerateSettingsWizardPage_Any);
			collectModelTypeAnyRadio.setSelection(getGenerator().getCollectModelType() == ICollectingParameters.CollectModelType.ANY);
			collectModelTypeAnyRadio.addSelectionListener(listener);	
			
			collectModelTypeNoneRadio = new Button(collectModelTypeGroup, SWT.RADIO);
			collectModelTypeNoneRadio.setText(Messages.GenerateSettingsWizardPage_None);
			collectModelTypeNoneRadio.setSelection(getGenerator().getCollectModelType() == ICollectingParameters.CollectModelType.NONE);
			collectModelTypeNoneRadio.addSelectionListener(listener);	
			
			collectModelTypeOnlyRadio = new Button(collectModelTypeGroup, SWT.RADIO);
			collectModelTypeOnlyRadio.setText(Messages.GenerateSettingsWizardPage_Only_computed);
			collectModelTypeOnlyRadio.setSelection(getGenerator().getCollectModelType() == ICollectingParameters.CollectModelType.COMPUTED_ONLY);
			collectModelTypeOnlyRadio.addSelectionListener(listener);		
			
			collectUnknownMethodOnlyRadio = new Button(collectModelTypeGroup, SWT.RADIO);
			collectUnknownMethodOnlyRadio.setText(Messages.GenerateSettingsWizardPage_Only_unknown_methods);
			collectUnknownMethodOnlyRadio.setSelection(getGenerator().getCollectModelType() == ICollectingParameters.CollectModelType.UNKNOWN_METHODS_ONLY);
			collectUnknownMethodOnlyRadio.addSelectionListener(listener);		
			
			collectTagsOnlyRadio = new Button(collectModelTypeGroup, SWT.RADIO);
			collectTagsOnlyRadio.setText(Messages.GenerateSettingsWizardPage_Only_tags);
			collectTagsOnlyRadio.setSelection(getGenerator().getCollectModelType() == ICollectingParameters.CollectModelType.TAGS_ONLY);
			collectTagsOnlyRadio.addSelectionListener(listener);		
			
			// Enables the model-type radios from the generator's flag rather than the checkbox.
			// Because the adapter is added after the shared listener, the flag has already been
			// updated when it runs.
			SelectionListener adapter = SelectionListener.widgetSelectedAdapter(e -> {
				boolean enabled = getGenerator().isCollectModelStrings();
				collectModelTypeAnyRadio.setEnabled(enabled);
				collectModelTypeNoneRadio.setEnabled(enabled);
				collectModelTypeOnlyRadio.setEnabled(enabled);
				collectUnknownMethodOnlyRadio.setEnabled(enabled);
				collectTagsOnlyRadio.setEnabled(enabled);
			});
			collectModelStringsCheckbox.addSelectionListener(adapter);
			collectModelStringsCheckbox.setSelection(getGenerator().isCollectModelStrings());
			// Applies the initial enablement directly; the lambda ignores its event argument, so
			// passing null is harmless.
			adapter.widgetSelected(null);
		}
	}

	/**
	 * Create Language table
	 * @param parent
	 */
	protected void createLanguageTable(Composite parent) {
		// Creates the label and the checkbox table of target languages; rows and check states are
		// filled later by addLanguagesToTable.
		Font font = parent.getFont();
		
		//Text 
		Label languagesDescription = new Label(parent, SWT.WRAP);
		languagesDescription.setText(Messages.GenerateSettingsWizardPage_Generate_for_languages);
		
		languagesDescription.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		languagesDescription.setFont(font);
				
		//Create viewer
		languagesViewer = CheckboxTableViewer.newCheckList(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL 
				| SWT.FULL_SELECTION);
		languagesViewer.setLabelProvider(lableProvider);
		// Keeps the generator's language list in step with the check boxes and revalidates, since
		// the chosen languages take part in checkSettings.
		languagesViewer.addCheckStateListener(event -> {
			Object element = event.getElement();
			boolean checked = event.getChecked();
			if (element instanceof TranslateLanguage)
			{
				TranslateLanguage langauge = (TranslateLanguage)element;
				if (checked)
				{
					getGenerator().addLanguage(langauge);
				}
				else
				{
					getGenerator().removeLanguage(langauge);
				}
			}
			setPageComplete(validatePage());
		});
		// ArrayContentProvider turns the List passed to setInput into rows, one per language.
		languagesViewer.setContentProvider(ArrayContentProvider.getInstance());		

		Table storageTable = languagesViewer.getTable();
		//Create layout data
		storageTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		storageTable.setFont(font);
	}
	
	private void initFillUpFromExternalTranslationProvider() {
		// Adds one combo entry per registered provider ID, in the order the registry returns them.
		ITranslationProviderRegistry registry = translationManager.getTranslationProviderRegistry();
		registry.getExternalTranslationProvidersIds().forEach((id) -> {
			ExternalTranslationProviderAttrs providerAttrs = registry.getExternalTranslationProviderAttrs(id);
			externalProviderCombobox.add(providerAttrs);
		});

		// Preselects the provider stored in the generator. An unknown ID is logged and the combo
		// is left empty, but the generator keeps that ID.
		String providerId = getGenerator().getTranslationProviderId();

		if (StringUtils.isNotEmpty(providerId)) {
			ExternalTranslationProviderAttrs attrs = registry.getExternalTranslationProviderAttrs(providerId);
			if (attrs == null) {
				UiPlugin.log(new Status(IStatus.ERROR, "com.e1c.langtool.ui", //$NON-NLS-1$
						"Translation attributes for the given [id:" + providerId + "] have not been found.")); //$NON-NLS-1$//$NON-NLS-2$
				externalProviderCombobox.setSelection(new StructuredSelection());
			} else {
				externalProviderCombobox.setSelection(new StructuredSelection(attrs));
			}
		} else {
			externalProviderCombobox.setSelection(new StructuredSelection());
		}
		/*
		 * Disable the external provider combo box if fill-up from an external translation provider is not selected.
		 * */
		if (!fillupFromExternalProviderCheckbox.getSelection()) {
			externalProviderCombobox.getCombo().setEnabled(false);
		}
		// Added after the initial selection above, so that selection does not trigger it; later
		// changes write the chosen provider's ID and revalidate.
		externalProviderCombobox.addSelectionChangedListener(event -> {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (element instanceof ExternalTranslationProviderAttrs) {
				ExternalTranslationProviderAttrs providerAttrs = (ExternalTranslationProviderAttrs) element;
				getGenerator().setTranslationProviderId(providerAttrs.getId());
			}
			setPageComplete(validatePage());
		});
		// Keeps the combo enabled only while the translate-with radio is selected; SWT also
		// notifies this radio on deselection, which disables the combo.
		fillupFromExternalProviderCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!fillupFromExternalProviderCheckbox.getSelection()) {
					externalProviderCombobox.getCombo().setEnabled(false);
				} else {
					externalProviderCombobox.getCombo().setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * Completion is decided entirely by the generator's own settings check.
	 */
	protected boolean validatePage() {
		return getGenerator().checkSettings();
	}
	
	/**
	 * Add available language from generator to list 
	 */
	protected void addLanguagesToTable()
	{	
		// Copies the project's interface languages into a new list and appends the default
		// language if it is missing. For example, [en, ru] with default de gives [en, ru, de],
		// while default en leaves [en, ru].
		List<TranslateLanguage> languages = Lists.newArrayList(getGenerator().getTranslatingProject().getInterfaceLanguages());
		TranslateLanguage defaultLanguage = getGenerator().getTranslatingProject().getDefaultLanguage();
		if (defaultLanguage != null && !languages.contains(defaultLanguage)) {
			languages.add(defaultLanguage);
		}
		languagesViewer.setInput(languages);
		//check selected
		for (TranslateLanguage language : languages){
			// Checks each row whose language is already in the generator's list, so earlier
			// choices show on reopening.
			languagesViewer.setChecked(language, getGenerator().getLanguages().contains(language));
		}
	}
	
	/**
	 * Label provider for languages
	 *
	 */
	private class LanguageLableProvider extends BaseLabelProvider implements ILabelProvider
	{

		@Override
		public Image getImage(Object element) {
			return null;
		}

		/**
		 * Shows a language's presentation, falling back to its name when the presentation is null
		 * or empty; other elements get no text.
		 */
		@Override
		public String getText(Object element) {
			if (element instanceof TranslateLanguage)
			{
				TranslateLanguage language = (TranslateLanguage)element;
				String name = language.getPresentation();
				if (StringUtils.isNullOrEmpty(name))
				{
					name = language.getName();
				}
				return name;
			}
			return null;
		}
	}

	/**
	 * Label provider for storage combo
	 *
	 */
	private class StorageLabelProvider extends BaseLabelProvider implements ILabelProvider
	{

		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public String getText(Object element) {
			if (element instanceof StorageID)
			{
				StorageID id = (StorageID)element;
				// Asks the provider that owns the storage ID to describe the storage's segment
				// within the generator's project.
				return storageManager.getStorageProvider(id).getStorageDescription(getGenerator().getProject(), id.getSegment());
			}
			return null;
		}
	}

	/**
	 * Label provider for external Translation providers combo
	 */
	private class ExternalProviderLableProvider extends BaseLabelProvider implements ILabelProvider {
		@Override
		public Image getImage(Object element) {
			return null;
		}
		@Override
		public String getText(Object element) {
			// Shows the provider's display name; the combo itself holds the attribute objects,
			// whose IDs go to the generator.
			if (element instanceof ExternalTranslationProviderAttrs) {
				ExternalTranslationProviderAttrs attrs = (ExternalTranslationProviderAttrs) element;
				return attrs.getName();
			}
			return null;
		}
	}
}
