/*
 * Editing support for a viewer whose rows are language items, each one a target language of a
 * feature value. Translations are read and written through the editing context in one fixed
 * storage. A single text editor that shows errors in red serves every row, and each getCellEditor
 * call gives it a validator bound to that row's key and language. Registry and storage manager are
 * injected the first time a language item is edited, unless already set.
 */
package com.e1c.langtool.internal.ui.view;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureValueValidator.ValidationContext;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.IEditingContext;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider.Storage;
import com.e1c.langtool.storage.StorageID;
import com.google.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

public class LanguageItemViewerTextEditingSupport extends EditingSupport
{
	@Inject
	private ValidatorRegistry registry;
	@Inject
	private ITranslationStorageManager translationStorageManager;
	
	/**
	 * One editor instance is shared by all rows, so its validator is replaced for each element
	 * before use.
	 */
	private final TextCellEditor cellEditor;
	private final IEditingContext context;
	private final IProject project;
	private final StorageID storageId;

	public LanguageItemViewerTextEditingSupport(ColumnViewer viewer, IEditingContext context, IProject project, StorageID storageId)
	{
		super(viewer);
		cellEditor = new FeatureValueTextCellEditor((Composite)viewer.getControl());
		this.context = context;
		this.project = project;
		this.storageId = storageId;
	}

	@Override
	protected CellEditor getCellEditor(Object element)
	{
		if (element instanceof LanguageFeatureValueItem)
		{
			LanguageFeatureValueItem item = (LanguageFeatureValueItem)element;
			FeatureValue fv = item.getFeatureValue();
			
			// The context captures this row's value and language, so validation checks against the
			// row being edited. Storage is fetched from the manager on each call.
			ValidationContext validationContext = new ValidationContext() {
				@Override
				public IProject getProject()
				{
					return project;
				}
				
				@Override
				public TranslationKey getTranslationKey()
				{
					return fv.getContextKey();
				}
				
				@Override
				public TranslateLanguage getLanguage()
				{
					return item.getLanguage();
				}
				@Override
				public Storage getStorage()
				{
					return translationStorageManager.getStorage(project, storageId);
				}
			};
			
			// lazy initialization
			init();
			cellEditor.setValidator(new FeatureValueCellEditorValidator(registry, validationContext));
		}
		else
		{
			// Other elements get no validator.
			cellEditor.setValidator(null);
		}
		return cellEditor;
	}

	@Override
	protected boolean canEdit(Object element)
	{
		if (element instanceof LanguageFeatureValueItem)
		{
			LanguageFeatureValueItem item = (LanguageFeatureValueItem)element;
			FeatureValue value = item.getFeatureValue();
			// A row is editable only when its feature settings allow that row's language.
			return TranslationUtils.isValidFeatureForLanguage(value.getContextKey().getFeatureSettings(), item.getLanguage());
		}
		return false;
	}

	@Override
	protected Object getValue(Object element)
	{
		String textValue = null;
		if (element instanceof LanguageFeatureValueItem)
		{
			LanguageFeatureValueItem item = (LanguageFeatureValueItem)element;
			FeatureValue value = item.getFeatureValue();
			// Each row reads its own language's translation; a missing one becomes an empty string
			// below.
			textValue = context.getTranslation(storageId, value, item.getLanguage());
		}

		if (textValue == null) // the text cell editor requires a non-null value
		{
			textValue = ""; //$NON-NLS-1$
		}

		return textValue;
	}

	@Override
	protected void setValue(Object element, Object newValue)
	{
		if (element instanceof LanguageFeatureValueItem)
		{
			LanguageFeatureValueItem item = (LanguageFeatureValueItem)element;
			FeatureValue fv = item.getFeatureValue();

			// The empty text getValue shows for a missing translation is not stored as a blank one.
			if (!"".equals(newValue) || context.getTranslation(storageId, fv, item.getLanguage()) != null) //$NON-NLS-1$
				context.setTranslation(storageId, fv, item.getLanguage(), (String)newValue);	
		}

		// The element is refreshed whether or not anything was stored.
		getViewer().refresh(element);
	}
	
	private void init()
	{
		// Injection runs only while registry is still null, so repeated calls do nothing.
		if (registry == null)
			UiPlugin.getDefault().getInjector().injectMembers(this);
	}
}
