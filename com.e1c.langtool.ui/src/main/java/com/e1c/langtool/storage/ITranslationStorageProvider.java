package com.e1c.langtool.storage;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureSettings;

import org.eclipse.core.resources.IProject;

/**
 * A kind of storage of translations.
 */
public interface ITranslationStorageProvider
{
    String getId();

    String getStorageDescription(IProject project, String segment);

    /**
     * Whether storages of this kind can hold translations of such features.
     */
    boolean canStore(FeatureSettings settings);

    Storage createStorage(IProject project, StorageID id);

    /**
     * The translations of one project in one storage.
     */
    interface Storage
    {
        StorageID getId();

        /**
         * The translation, or null when there is none.
         */
        String getTranslation(TranslationKey key, TranslateLanguage language);

        /**
         * Writes the translation, or removes it for null, and tells the listeners.
         */
        void setTranslation(TranslationKey key, TranslateLanguage language, String translation);

        /**
         * Whether the project's readOnlyStorages setting lists this storage.
         */
        boolean isReadOnly();

        void addValueChangedListener(IStorageValueChangedListener listener);

        void removeValueChangedListener(IStorageValueChangedListener listener);
    }
}
