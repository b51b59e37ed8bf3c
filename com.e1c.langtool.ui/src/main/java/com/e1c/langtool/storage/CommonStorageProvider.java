package com.e1c.langtool.storage;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureSettings;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Keeps one dictionary a project and language, translations/common_code.properties, keyed by the
 * source text, so equal values share their translation. It holds no feature that prefers the
 * context storage.
 */
public class CommonStorageProvider
    implements ITranslationStorageProvider
{
    public static final String ID = "common"; //$NON-NLS-1$

    @Override
    public String getId()
    {
        return ID;
    }

    @Override
    public String getStorageDescription(IProject project, String segment)
    {
        return "Common dictionary"; //$NON-NLS-1$
    }

    @Override
    public boolean canStore(FeatureSettings settings)
    {
        return !settings.isPreferContext();
    }

    @Override
    public Storage createStorage(IProject project, StorageID id)
    {
        return new PropertiesStorage(project, id)
        {
            @Override
            protected IFile getFile(ContextTranslationKey key, TranslateLanguage language)
            {
                return canStore(key.getFeatureSettings()) && key.getValue() != null
                    ? project.getFile("translations/common_" + language.getLanguageCode() + ".properties") //$NON-NLS-1$ //$NON-NLS-2$
                    : null;
            }

            @Override
            protected String getEntry(ContextTranslationKey key)
            {
                return key.getValue();
            }
        };
    }
}
