/*
 * Maps each translation to a properties file next to its source resource, in the source's own
 * project, and keys it there by the feature key. Every feature of one source therefore shares one
 * file per language. Unlike the common dictionary, it accepts every feature. Its storages are
 * anonymous PropertiesStorage subclasses that supply only the file and the entry name.
 */
package com.e1c.langtool.storage;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureSettings;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Keeps translations next to their source: the translation of dir/name.ext into a language is in
 * dir/name_code.properties, under the feature key.
 */
public class ContextStorageProvider
    implements ITranslationStorageProvider
{
    public static final String ID = "context"; //$NON-NLS-1$

    @Override
    public String getId()
    {
        return ID;
    }

    @Override
    public String getStorageDescription(IProject project, String segment)
    {
        return "Context (next to the source)"; //$NON-NLS-1$
    }

    @Override
    public boolean canStore(FeatureSettings settings)
    {
        return true;
    }

    @Override
    public Storage createStorage(IProject project, StorageID id)
    {
        return new PropertiesStorage(project, id)
        {
            @Override
            protected IFile getFile(ContextTranslationKey key, TranslateLanguage language)
            {
                // For a resource id src/Module.bsl and language code en, removeLastSegments(1)
                // gives src and the extension-less last segment gives Module, so the file is
                // src/Module_en.properties.
                IPath source = key.getResourceId();
                return key.getSourceProject().getFile(source.removeLastSegments(1).append(
                    source.removeFileExtension().lastSegment() + '_' + language.getLanguageCode() + ".properties")); //$NON-NLS-1$
            }

            @Override
            protected String getEntry(ContextTranslationKey key)
            {
                return key.getFeatureKey().toString();
            }
        };
    }
}
