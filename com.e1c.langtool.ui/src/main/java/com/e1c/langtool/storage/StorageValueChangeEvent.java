package com.e1c.langtool.storage;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;

import java.util.EventObject;

/**
 * A translation of a storage, its source, was written; a null new translation means it was
 * removed.
 */
public class StorageValueChangeEvent
    extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final transient TranslationKey translationKey;
    private final transient StorageID storageID;
    private final transient TranslateLanguage language;
    private final String newTranslation;

    public StorageValueChangeEvent(ITranslationStorageProvider.Storage source, TranslationKey translationKey,
        TranslateLanguage language, String newTranslation)
    {
        super(source);
        this.translationKey = translationKey;
        this.storageID = source.getId();
        this.language = language;
        this.newTranslation = newTranslation;
    }

    public TranslationKey getTranslationKey()
    {
        return translationKey;
    }

    public StorageID getStorageID()
    {
        return storageID;
    }

    /**
     * The language of the translation, or null when the change is not tied to one language.
     */
    public TranslateLanguage getLanguage()
    {
        return language;
    }

    public String getNewTranslation()
    {
        return newTranslation;
    }
}
