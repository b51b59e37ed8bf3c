/*
 * Text cell editor that publishes a translation query for its feature value through the query
 * selection service each time it is activated. The query is created once per editor and reused. It
 * reads the feature value, languages, storage and project from the editor's final fields. When a
 * translation is applied to the query, the editor is reactivated on the UI thread and the
 * translation is placed in its text field.
 */
package com.e1c.langtool.internal.ui.view;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.query.IApplicable;
import com.e1c.langtool.query.IContextTranslationQuery;
import com.e1c.langtool.query.ISingleTranslationQuery;
import com.e1c.langtool.storage.StorageID;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class SelectableTextCellEditor extends TextCellEditor
{

	private final String sourceLanguage;
	private final String targetLanguage;
	private final FeatureValue featureValue;
	private final StorageID storageId;
	private final String projectName;
	private final IQuerySelectionService selectionService;
	private ApplicableTranslationQuery query;

	/**
	 * Without a parent no control is created here, so text stays null until the editor is created
	 * later, and apply does nothing until then.
	 */
	public SelectableTextCellEditor(FeatureValue featureValue, String targetLanguage, String sourceLanguage, IQuerySelectionService selectionService, String projectName, StorageID storageId)
	{
		this.featureValue = featureValue;
		this.targetLanguage = targetLanguage;
		this.sourceLanguage = sourceLanguage;
		this.selectionService = selectionService;
		this.storageId = storageId;
		this.projectName = projectName;
	}

	public SelectableTextCellEditor(Composite parent, FeatureValue featureValue, String targetLanguage, String sourceLanguage, IQuerySelectionService selectionService, String projectName, StorageID storageId)
	{
		super(parent);
		this.featureValue = featureValue;
		this.targetLanguage = targetLanguage;
		this.sourceLanguage = sourceLanguage;
		this.selectionService = selectionService;
		this.storageId = storageId;
		this.projectName = projectName;
	}

	public SelectableTextCellEditor(Composite parent, int style, FeatureValue featureValue, String targetLanguage, String sourceLanguage, IQuerySelectionService selectionService, String projectName, StorageID storageId)
	{
		super(parent, style);
		this.featureValue = featureValue;
		this.targetLanguage = targetLanguage;
		this.sourceLanguage = sourceLanguage;
		this.selectionService = selectionService;
		this.storageId = storageId;
		this.projectName = projectName;
	}

	@Override
	public void activate()
	{
		super.activate();

		// propagate current query:
		selectionService.fireQuery(getQuery());
	}

	private ISingleTranslationQuery getQuery()
	{
		// Built on first use and cached, so every activation fires the same query instance.
		if (query == null)
		{
			query = new ApplicableTranslationQuery();
		}
		return query;
	}

	protected class ApplicableTranslationQuery implements IContextTranslationQuery, IApplicable
	{

		@Override
		public String getText()
		{
			return featureValue.getContextKey().getValue();
		}

		@Override
		public String getSourceLanguage()
		{
			return sourceLanguage;
		}

		@Override
		public String getTargetLanguage()
		{
			return targetLanguage;
		}

		@Override
		public boolean isProcessingNeeded()
		{
			// The feature's camel-case setting decides whether the query needs processing.
			return featureValue.getContextKey().getFeatureSettings().isCamelCase();
		}

		@Override
		public void apply(final String translation)
		{
			// Null controls, empty translations and text equal to the current value are ignored,
			// which avoids a needless reactivation. The text is read on the UI thread.
			if (text != null && StringUtils.isNotEmpty(translation))
			{
				Display display = text.getDisplay();
				if (!display.isDisposed())
				{
					// activate the editor before showing the applied translation
					display.syncExec(new Runnable()
					{
						@Override
						public void run()
						{
							if (text.getText().equals(translation))
								return;
							// This calls the editor's own activate override, so the query is fired
							// to the selection service again before the text changes.
							activate();
							text.setText(translation);
							text.setVisible(true);
							setFocus();
						}
					});
				}
			}
		}

		public FeatureValue getFeatureValue()
		{
			return featureValue;
		}

		public StorageID getStorageId()
		{
			return storageId;
		}

		public String getProjectName()
		{
			return projectName;
		}
	}
}
