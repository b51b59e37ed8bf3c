package com.e1c.langtool.storage;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;

import org.eclipse.core.resources.IProject;

/**
 * Reads and writes the translations of a project.
 */
public interface IEditingContext
{
    IProject getProject();

    /**
     * The translation in the storage, or null when there is none.
     */
    String getTranslation(StorageID storage, TranslationKey key, TranslateLanguage language);

    void setTranslation(StorageID storage, TranslationKey key, TranslateLanguage language, String value);

    void removeTranslation(StorageID storage, TranslationKey key, TranslateLanguage language);
}
