/*
 * Editing support for one language column of a translation tree. For each feature value it picks a
 * single-line or multi-line editor and attaches a validator. It reads and writes translations
 * through the editing context, in the storage the supplier names at that moment, and fires a query
 * for the edited value to the selection service. The query's apply callback can later push a
 * translation into the open editor on the UI thread. apply acts only when its value equals the one
 * the latest getCellEditor call recorded.
 */
package com.e1c.langtool.internal.ui.view;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.query.IApplicable;
import com.e1c.langtool.query.IContextTranslationQuery;
import com.e1c.langtool.query.ISingleTranslationQuery;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.settings.FeatureValueValidator.ValidationContext;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.IEditingContext;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider.Storage;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.ui.tree.IFeatureValueItem;
import com.google.inject.Inject;

import java.util.function.Supplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class LanguageColumnEditingSupport extends EditingSupport
{
	/**
	 * These injected fields stay null until init runs on the first getCellEditor call for a
	 * feature value item.
	 */
	@Inject
	private ValidatorRegistry registry;
	@Inject
	private ITranslationStorageManager translationStorageManager;
	
	private final IQuerySelectionService selectionService;
	private final int currnetColumn;
	private final TranslateLanguage sourceLanguage;
	private final TranslateLanguage targetLanguage;
	/**
	 * Both editors are built with the same context, language and storage supplier; the second adds
	 * SWT.MULTI | SWT.WRAP for values whose settings are multi-line.
	 */
	private final MultiStorageFeatureValueTextCellEditor cellEditor;
	private final MultiStorageFeatureValueTextCellEditor cellEditorMulti;
	private final IEditingContext context;
	/**
	 * Guarded by this object's monitor. It is true while apply opens the editor itself, so
	 * getValue does not fire a new query for that activation.
	 */
	private boolean selfActivation = false;
	/**
	 * The last query handed out; it is reused while the edited key stays the same.
	 */
	private ApplicableTranslationQuery query;
	/**
	 * The value of the element last passed to getCellEditor, or null when that element was not a
	 * feature value item. apply compares against it.
	 */
	private FeatureValue currentFeatureValue;
	/**
	 * The supplier is read on every access, so changing its target switches storage without
	 * rebuilding this object.
	 */
	private final Supplier<StorageID> storageId;
	private final IProject project;
	
	public LanguageColumnEditingSupport(ColumnViewer viewer, int column,
			TranslateLanguage sourceLanguage, TranslateLanguage targetLanguage, 
			IEditingContext context, IQuerySelectionService selectionService, IProject project, 
			Supplier<StorageID> currentStorageId)
	{
		super(viewer);
		cellEditor = new MultiStorageFeatureValueTextCellEditor((Composite)viewer.getControl(), context, targetLanguage, currentStorageId);
		cellEditorMulti = new MultiStorageFeatureValueTextCellEditor((Composite)viewer.getControl(), SWT.MULTI | SWT.WRAP, context, targetLanguage, currentStorageId);
		currnetColumn = column;
		this.sourceLanguage = sourceLanguage;
		this.targetLanguage = targetLanguage;
		this.context = context;
		this.selectionService = selectionService;
		this.storageId = currentStorageId;
		this.project = project;
	}

	@Override
	protected CellEditor getCellEditor(Object element)
	{
		TextCellEditor editor = cellEditor;
		if (element instanceof IFeatureValueItem)
		{
			currentFeatureValue = ((IFeatureValueItem)element).getFeatureValue();
			
			if (currentFeatureValue.getContextKey().getFeatureSettings().isMultiLine())
			{
				editor = cellEditorMulti;
			}

			// The context reads currentFeatureValue when validation runs, not when it is created,
			// so it follows the value set by the latest getCellEditor call.
			ValidationContext validationContext = new ValidationContext() {
				@Override
				public IProject getProject()
				{
					return project;
				}
				
				@Override
				public TranslationKey getTranslationKey()
				{
					return currentFeatureValue.getContextKey();
				}
				
				@Override
				public TranslateLanguage getLanguage()
				{
					return targetLanguage;
				}
				
				@Override
				public Storage getStorage()
				{
					return translationStorageManager.getStorage(project, storageId.get());
				}
			};
			
			// lazy initialization
			init();
			// Only the chosen editor gets the new validator; the other keeps the validator it had.
			editor.setValidator(new FeatureValueCellEditorValidator(registry, validationContext));
		}
		else
		{
			// Elements that are not feature values clear both validators, so a stale validator
			// does not check unrelated input.
			currentFeatureValue = null;
			cellEditor.setValidator(null);
			cellEditorMulti.setValidator(null);
		}
		return editor;
	}

	@Override
	protected boolean canEdit(Object element)
	{
		if (element instanceof IFeatureValueItem)
		{
			FeatureValue value = ((IFeatureValueItem)element).getFeatureValue();
			// A cell is editable only when the feature settings allow the target language.
			return TranslationUtils.isValidFeatureForLanguage(value.getContextKey().getFeatureSettings(), targetLanguage);
		}
		return false;
	}

	@Override
	protected Object getValue(Object element)
	{
		String textValue = null;
		if (element instanceof IFeatureValueItem)
		{
			FeatureValue value = ((IFeatureValueItem)element).getFeatureValue();
			// The translation is read from the storage the supplier names right now.
			textValue = context.getTranslation(storageId.get(), value, targetLanguage);
			
			synchronized (this)
			{
				// No query is fired while apply is opening the editor itself, or when no selection
				// service was given.
				if (!selfActivation && selectionService != null)
				{
					selectionService.fireQuery(getQuery(element, value));
				}
				// Both editors receive the value, so whichever one is shown is ready.
				cellEditor.setFeatueValue(value);
				cellEditorMulti.setFeatueValue(value);
			}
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
		if (element instanceof IFeatureValueItem)
		{
			FeatureValue value = ((IFeatureValueItem)element).getFeatureValue();
			// The empty text getValue shows for a missing translation is not stored as a blank one.
			if (!"".equals(newValue) || context.getTranslation(storageId.get(), value, targetLanguage) != null) //$NON-NLS-1$
				context.setTranslation(storageId.get(), value, targetLanguage, (String)newValue);	
		}

		// The element is refreshed even when nothing was stored.
		getViewer().refresh(element);
	}
	
	private ISingleTranslationQuery getQuery(Object element, FeatureValue value)
	{
		// A new query is built when none exists or the edited key differs. An equal key reuses the
		// previous query, together with the element it was first built for.
		if (query == null || !query.getTranslationKey().equals(value.getContextKey()))
		{
			query = new ApplicableTranslationQuery(element, value);
		}
		return query;
	}

	/**
	 * The query passed to the selection service. It gives the key's text and the language codes,
	 * and its apply method writes a result back into the editor. As a ValidationContext it lets
	 * the validator preprocess that result with the same project, key, target language and
	 * storage.
	 */
	private class ApplicableTranslationQuery implements IContextTranslationQuery, IApplicable, ValidationContext
	{
		private final Object element;
		private final FeatureValue fv;
		
		public ApplicableTranslationQuery(Object element, FeatureValue featureValue)
		{
			this.element = element;
			this.fv = featureValue;
		}
		
		public FeatureValue getFeatureValue()
		{
			return fv;
		}

		@Override
		public TranslationKey getTranslationKey()
		{
			return fv.getContextKey();
		}

		@Override
		public String getText()
		{
			return fv.getContextKey().getValue();
		}

		@Override
		public String getSourceLanguage()
		{
			return sourceLanguage.getLanguageCode();
		}

		@Override
		public String getTargetLanguage()
		{
			return targetLanguage.getLanguageCode();
		}

		@Override
		public boolean isProcessingNeeded()
		{
			// Processing is requested only for features whose settings are camel case.
			return fv.getContextKey().getFeatureSettings().isCamelCase();
		}

		@Override
		public void apply(String translation)
		{
			// The editor is chosen by the same multi-line rule as in getCellEditor.
			TextCellEditor editor = fv.getContextKey().getFeatureSettings().isMultiLine()
					? cellEditorMulti : cellEditor;
			FeatureValueValidator validator = registry.getValidator(fv.getContextKey().getFeatureSettings());
			// Validator preprocessing runs first, on the calling thread, with this query as its
			// context.
			String newValue = validator.preprocessValue(translation, this);
			
			// Nothing happens once the editor's control is disposed.
			if (editor != null && !editor.getControl().isDisposed())
			{
				// Empty results are ignored, and so are results equal to the editor's current
				// content, which is read on the UI thread. Only the value still being edited is
				// updated.
				if (StringUtils.isNotEmpty(newValue))
				{
					// only for the value currently being edited
					if (fv.equals(currentFeatureValue))
					{
						Display display = editor.getControl().getDisplay();
						if (!display.isDisposed())
						{
							// syncExec blocks the caller until the UI thread has run the block, so
							// the editor is read and changed only on that thread.
							display.syncExec(() -> {
								if (newValue.equals(editor.getValue()))
									return;
								synchronized (LanguageColumnEditingSupport.this)
								{
									// This is set before editElement, which loads the cell through
									// getValue, so that nested call does not fire another query.
									selfActivation = true;
								}
								// getColumnOrder lists every column index by display position. The
								// editor opens only if currnetColumn appears in that list; for
								// example, order {2,0,1} with currnetColumn 1 gives column 1.
								int[] order = ((TreeViewer) getViewer()).getTree().getColumnOrder();
								// check if this viewer has current column
								int column = -1;
								for (int i = 0; i < order.length; i++) 
								{
									if (order[i] == currnetColumn)
									{
										column = currnetColumn;
										break;
									}
								}
						
								if (column > -1)
								{
									// Focus goes to the viewer first. Then the cell is opened, and
									// the new text replaces what editElement loaded.
									getViewer().getControl().setFocus();									
									getViewer().editElement(element, column);
									editor.setValue(newValue);
									editor.setFocus();
								}
								
								synchronized (LanguageColumnEditingSupport.this)
								{
									// Cleared afterwards, so later getValue calls fire queries
									// again.
									selfActivation = false;
								}
							});							
						}
					}
				}
			}			
		}

		public StorageID getStorageId()
		{
			return storageId.get();
		}

		public String getProjectName()
		{
			// A null project gives a null name.
			return project == null ? null : project.getName();
		}

		@Override
		public IProject getProject()
		{
			return project;
		}

		@Override
		public TranslateLanguage getLanguage()
		{
			return targetLanguage;
		}

		@Override
		public Storage getStorage()
		{
			return translationStorageManager.getStorage(project, storageId.get());
		}
	}
	
	private void init()
	{
		// Injection runs only while registry is still null, so it happens once.
		if (registry == null)
			UiPlugin.getDefault().getInjector().injectMembers(this);
	}
}
