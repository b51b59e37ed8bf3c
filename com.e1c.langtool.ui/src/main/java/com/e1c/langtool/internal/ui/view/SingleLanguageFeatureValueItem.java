/*
 * Tree item for one feature value in one target language that serves both as a translation query
 * and as the receiver of its answer. As a query it reports the value's context key text, the two
 * language codes and the camel-case setting. apply runs the translation through the validator
 * registered for the feature's settings. Only a valid result is written to the editing context for
 * this item's storage.
 */
package com.e1c.langtool.internal.ui.view;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.query.IApplicable;
import com.e1c.langtool.query.IContextTranslationQuery;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.IEditingContext;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.ui.tree.FeatureValueItem;
import com.e1c.langtool.ui.tree.ITreeItem;

import org.eclipse.core.resources.IProject;

/** Single feature value item in translation view. It serves as a translation
 * query for its value and applies a validated translation to the storage.
 *
 */
public class SingleLanguageFeatureValueItem extends FeatureValueItem implements IContextTranslationQuery, IApplicable
{

	protected final TranslateLanguage targetLanguage;
	protected final TranslateLanguage sourceLanguage;
	protected final IEditingContext context;
	private final StorageID storageId;
	private final IProject project;
	private final ITranslationStorageManager storageManager;
	private final ValidatorRegistry registry;

	public SingleLanguageFeatureValueItem(ITreeItem parent,
			FeatureValue value,
			int skipKeySegments,
			TranslateLanguage sourceLanguage,
			TranslateLanguage targetLanguage,
			IEditingContext context,
			IProject project,
			StorageID storageId,
			ITranslationStorageManager storageManager, ValidatorRegistry registry)

	{
		super(parent, value, skipKeySegments);
		this.sourceLanguage = sourceLanguage;
		this.targetLanguage = targetLanguage;
		this.context = context;
		this.storageId =  storageId;
		this.project = project;
		this.storageManager = storageManager;
		this.registry = registry;
	}

	@Override
	public String getSourceLanguage()
	{
		// Queries carry language codes, while validation and storage use the TranslateLanguage
		// objects.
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
		return value.getContextKey().getFeatureSettings().isCamelCase();
	}

	@Override
	public String getText()
	{
		return value.getContextKey().getValue();
	}

	@Override
	public void apply(String text)
	{
		// The validation context looks up the storage from the project and storage id on each
		// getStorage call instead of holding one.
		FeatureValueValidator.ValidationContext validationContext = new FeatureValueValidator.ValidationContext()
		{
			@Override
			public IProject getProject()
			{
				return project;
			}

			@Override
			public ITranslationStorageProvider.Storage getStorage()
			{
				return storageManager.getStorage(project, storageId);
			}

			@Override
			public TranslateLanguage getLanguage()
			{
				return targetLanguage;
			}

			@Override
			public TranslationKey getTranslationKey()
			{
				return value.getContextKey();
			}
		};

		FeatureValueValidator validator = registry.getValidator(this.value.getContextKey().getFeatureSettings());
		// The text is preprocessed first, and the result, not the raw input, is both validated and
		// stored.
		String newValue = validator.preprocessValue(text, validationContext);
		// A non-OK status drops the translation without any message, and nothing is written.
		if (validator.isValid(newValue, validationContext).isOK())
		{
			this.context.setTranslation(this.storageId, this.value, this.targetLanguage, newValue);
		}
	}

	public StorageID getStorageId()
	{
		return this.storageId;
	}

	public String getProjectName()
	{
		// Null when the item has no project.
		return this.project == null ? null : this.project.getName();
	}

}
