/*
 * A tree item for one target language of a feature value. Its label is the language's
 * presentation, or the language's name when the presentation is null or empty. It exposes that
 * language so the editing support can read and write the matching translation. All other state is
 * passed to the superclass.
 */
package com.e1c.langtool.internal.ui.view;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.IEditingContext;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.ui.tree.ITreeItem;

import org.eclipse.core.resources.IProject;

public class LanguageFeatureValueItem extends SingleLanguageFeatureValueItem
{
	public LanguageFeatureValueItem(ITreeItem parent, FeatureValue value, int skipKeySegments,
			TranslateLanguage sourceLanguage, TranslateLanguage targetLanguage, IEditingContext context, StorageID storageId, IProject project, ITranslationStorageManager storageManager, ValidatorRegistry registry)
	{
		// The superclass receives project before storageId, the reverse of this constructor's own
		// parameter order.
		super(parent, value, skipKeySegments, sourceLanguage, targetLanguage, context, project, storageId, storageManager, registry);
	}

	@Override
	public String getPresentation()
	{
		String presentation = targetLanguage.getPresentation();
		if (StringUtils.isNullOrEmpty(presentation))
		{
			presentation = targetLanguage.getName();
		}
		
		return presentation;
	}
	
	public TranslateLanguage getLanguage()
	{
		return targetLanguage;
	}
}
