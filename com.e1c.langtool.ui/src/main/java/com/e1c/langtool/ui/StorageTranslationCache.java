/*
 * Caches translation strings per storage id, translation key and language in a concurrent map,
 * reading through to the project's storages on a miss. The storage settings manager and storage
 * manager must be set before the StorageID overloads, the hasTranslation lookups or dispose are
 * used. The hasTranslation methods are built on getTranslation, so checking also fills the cache.
 * A storage-change listener, registered on storages read through the Storage overload, rewrites or
 * drops entries that are already cached. After dispose every guarded method throws
 * IllegalStateException, the map is emptied and the listener is removed from each read storage.
 */
package com.e1c.langtool.ui;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.platform.TranslationOption;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.IStorageValueChangedListener;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.storage.StorageValueChangeEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StorageTranslationCache {
    private final ITranslatingProject project;
    private IStorageSettingsManager storageSettingsManager;
    private ITranslationStorageManager storageManager;
    private List<TranslateLanguage> languages;
    /**
     * Only non-null translations are stored, so a value with no translation is read from the
     * storage again on every call.
     */
    private final Map<CacheKey, String> translations = new ConcurrentHashMap<>();
    private StorageChangeListener listener = new StorageChangeListener();
    /**
     * Read and written under the class lock in dispose and isDisposed.
     */
    private boolean isDisposed = false;

    public StorageTranslationCache(ITranslatingProject project) {
        super();
        this.project = project;
    }

    public void clear() {
        checkAccess();
        translations.clear();
    }

    /**
     * Uses the class object as its lock, which it shares with isDisposed of every instance. It
     * sets the flag first so concurrent guarded calls start failing, and it reads the manager
     * fields directly because their getters would throw once the flag is set. Both managers must
     * already be set.
     */
    public void dispose() {
        synchronized (StorageTranslationCache.class) {
            isDisposed = true;
            translations.clear();
            // The fields are read directly: the accessors reject calls once disposed
            List<StorageID> storages = storageSettingsManager.getReadStorageIds(project.getProject());
            for (StorageID storageSetting : storages) {
                ITranslationStorageProvider.Storage storage = storageManager.getStorage(project.getProject(),
                        storageSetting);
                storage.removeValueChangedListener(listener);
            }
        }
    }

    public boolean isDisposed() {
        synchronized (StorageTranslationCache.class) {
            return isDisposed;
        }
    }

    /**
     * On a hit the storage is not consulted. On a miss the listener is added to this storage, so
     * later changes to it update the entry.
     */
    public String getTranslation(ITranslationStorageProvider.Storage storage, FeatureValue value,
            TranslateLanguage language) {
        checkAccess();

        CacheKey key = new CacheKey(storage.getId(), value.getContextKey(), language);
        if (translations.containsKey(key)) {
            return translations.get(key);
        }
        String translation = storage.getTranslation(value, language);
        storage.addValueChangedListener(listener);
        if (translation != null) {
            translations.put(key, translation);
        }
        return translation;
    }

    /**
     * Resolves the storage through the storage manager and caches the same way, but adds no
     * listener itself.
     */
    public String getTranslation(StorageID id, FeatureValue value, TranslateLanguage language) {
        checkAccess();

        CacheKey key = new CacheKey(id, value.getContextKey(), language);
        if (translations.containsKey(key)) {
            return translations.get(key);
        }
        ITranslationStorageProvider.Storage storage = getStorageManager().getStorage(project.getProject(), id);
        String translation = storage.getTranslation(value, language);
        if (translation != null) {
            translations.put(key, translation);
        }
        return translation;
    }

    /**
     * True only when every checked language has a non-empty translation in at least one read
     * storage. For example, with languages en and de and storages S1 and S2: if en is found in S2
     * and de in neither, the result is false.
     */
    public boolean hasTranslation(FeatureValue value) {
        checkAccess();

        List<TranslateLanguage> checkLanguages = getLanguages();
        boolean isLocalizable = value.getContextKey().getFeatureSettings().isInterface();
        // With no languages configured, the project's interface or model languages are used,
        // depending on whether the value's feature is an interface one.
        if (checkLanguages == null || checkLanguages.isEmpty()) {
            if (isLocalizable) {
                checkLanguages = this.project.getInterfaceLanguages();
            } else {
                checkLanguages = this.project.getModelLanguages();
            }
        }
        // No languages at all means false.
        if (checkLanguages.isEmpty()) {
            return false;
        }

        List<StorageID> storages = getStorageSettingsManager().getReadStorageIds(project.getProject());
        for (TranslateLanguage language : checkLanguages) {
            // Interface-only languages are skipped for non-interface values; if every language is
            // skipped, the loop ends and the result is true.
            if (!isLocalizable && TranslationOption.INTERFACE_ONLY.equals(language.getOption())) {
                continue;
            }

            boolean hasTranslation = false;
            for (StorageID storageSetting : storages) {
                ITranslationStorageProvider.Storage storage = getStorageManager().getStorage(project.getProject(),
                        storageSetting);
                // Storages are tried in the order the settings manager returns them, stopping at
                // the first hit.
                if (hasTranslation(storage, value, language)) {
                    hasTranslation = true;
                    break;
                }
            }

            if (!hasTranslation) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any read storage has a non-empty translation for this one language.
     */
    public boolean hasTranslation(FeatureValue value, TranslateLanguage language) {
        checkAccess();

        List<StorageID> storages = getStorageSettingsManager().getReadStorageIds(project.getProject());

        for (StorageID storageSetting : storages) {
            ITranslationStorageProvider.Storage storage = getStorageManager().getStorage(project.getProject(),
                    storageSetting);
            if (hasTranslation(storage, value, language)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty string counts as no translation, although getTranslation still caches it.
     */
    public boolean hasTranslation(ITranslationStorageProvider.Storage storage, FeatureValue value,
            TranslateLanguage language) {
        checkAccess();

        String translation = getTranslation(storage, value, language);
        return StringUtils.isNotEmpty(translation);
    }

    public IStorageSettingsManager getStorageSettingsManager() {
        checkAccess();

        return storageSettingsManager;
    }

    public void setStorageSettingsManager(IStorageSettingsManager storageSettingsManager) {
        checkAccess();

        this.storageSettingsManager = storageSettingsManager;
    }

    public ITranslationStorageManager getStorageManager() {
        checkAccess();

        return storageManager;
    }

    public void setStorageManager(ITranslationStorageManager storageManager) {
        checkAccess();

        this.storageManager = storageManager;
    }

    /**
     * Not guarded by checkAccess, so it still works after dispose.
     */
    public List<TranslateLanguage> getLanguages() {
        return languages;
    }

    public void setLanguages(List<TranslateLanguage> languages) {
        this.languages = languages;
    }

    private void checkAccess() {
        if (isDisposed()) {
            throw new IllegalStateException("The object had disposed yet."); //$NON-NLS-1$
        }
    }

    /**
     * Two keys are equal when the storage id, translation key and language are all equal, with
     * null fields equal only to null.
     */
    public final class CacheKey {
        private final StorageID storageId;
        private final TranslationKey featureValue;
        private final TranslateLanguage language;

        CacheKey(StorageID storageId, TranslationKey featureValue, TranslateLanguage language) {
            this.storageId = storageId;
            this.featureValue = featureValue;
            this.language = language;
        }

        public StorageID getStorageId() {
            return storageId;
        }

        public TranslationKey getFeatureValue() {
            return featureValue;
        }

        public TranslateLanguage getLanguage() {
            return language;
        }

        /**
         * The usual 31-multiplier combination; a null field contributes 0, which keeps it
         * consistent with equals.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((featureValue == null) ? 0 : featureValue.hashCode());
            result = prime * result + ((storageId == null) ? 0 : storageId.hashCode());
            result = prime * result + ((language == null) ? 0 : language.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            CacheKey other = (CacheKey)obj;
            if (featureValue == null) {
                if (other.featureValue != null) {
                    return false;
                }
            } else if (!featureValue.equals(other.featureValue)) {
                return false;
            }
            if (storageId == null) {
                if (other.storageId != null) {
                    return false;
                }
            } else if (!storageId.equals(other.storageId)) {
                return false;
            }
            if (language == null) {
                if (other.language != null) {
                    return false;
                }
            } else if (!language.equals(other.language)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "CacheKey [id=" + storageId + ", fv=" + featureValue + ", language=" + language + "]";
        }
    }

    /**
     * Keeps the map in step with storage edits without loading new entries.
     */
    private class StorageChangeListener implements IStorageValueChangedListener {

        @Override
        public void changed(StorageValueChangeEvent event) {

            TranslateLanguage language = event.getLanguage();
            if (language == null) {
                return;
            }
            // Events without a language, or from sources that are not storages, are ignored.
            if (!(event.getSource() instanceof ITranslationStorageProvider.Storage)) {
                return;
            }
            StorageID id = event.getStorageID();
            CacheKey key = new CacheKey(id, event.getTranslationKey(), language);
            // Only keys already cached are touched: a new value replaces the entry and a null
            // value removes it. Keys that were never cached stay absent and are read from the
            // storage on demand.
            if (translations.containsKey(key)) {
                if (event.getNewTranslation() != null) {
                    translations.put(key, event.getNewTranslation());
                } else {
                    translations.remove(key);
                }
            }
        }

    }
}
