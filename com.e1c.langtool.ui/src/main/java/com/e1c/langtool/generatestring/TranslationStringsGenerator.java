/*
 * Configure the generator with the setters, then check it with checkSettings. collectStrings
 * passes this object to the collecting service as its parameters, filters the values it gets back
 * and fills in their local strings. saveCollectedStrings writes them into the target storage, and
 * collectAndSaveStrings runs both steps in order. collectedValues and errors carry over between
 * these calls; dispose empties them.
 */
package com.e1c.langtool.generatestring;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.CollectingException;
import com.e1c.langtool.collector.CollectingServiceRegistry;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.external.IExternalTranslationManager;
import com.e1c.langtool.external.TranslationServiceException;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.query.SingleTranslationQuery;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Generates translation strings: collects the strings of its sources, fills each value's local
 * strings per language from the target storage (or any read storage) or else per fill-up type,
 * and saves them into the target storage.
 */
public abstract class TranslationStringsGenerator
    implements ICollectingParameters
{
    /**
     * The services are injected by Guice.
     */
    @Inject
    private IFeatureValueCollectingService collectingService;
    @Inject
    private CollectingServiceRegistry collectingServiceRegistry;
    @Inject
    private ITranslationStorageManager storageManager;
    @Inject
    private IStorageSettingsManager storageSettingsManager;
    @Inject
    private IExternalTranslationManager translationManager;

    private ITranslatingProject translatingProject;
    private List<TranslateLanguage> languages = new ArrayList<>();
    private StorageID storageId;
    private boolean collectInterfaceStrings = true;
    private boolean collectModelStrings = true;
    private CollectModelType collectModelType = CollectModelType.NONE;
    private FillUpType fillUpType = FillUpType.NOT_FILLUP;
    private String translationProviderId;
    private boolean checkTranslationsInAnyAvailableStorage;
    private boolean continueAfterFirstError;
    private boolean cache;
    private Map<String, Object> filterParameters = new HashMap<>();
    /**
     * Values are shared between collecting, editing through addOrUpdateValue and saving. Being a
     * set, it keeps only one of any values that are equal.
     */
    private final Set<FeatureValue> collectedValues = ConcurrentHashMap.newKeySet();
    /**
     * Errors are gathered from checkSettings, failed sources, provider failures and, when
     * continuing, save failures.
     */
    private final List<Exception> errors = new ArrayList<>();

    /**
     * The sources whose strings are generated.
     */
    protected abstract Collection<TranslationSource> getSources();

    /**
     * True when every setting is there; otherwise the missing ones are in {@link #getErrors()}.
     */
    public boolean checkSettings()
    {
        // Checking starts by clearing all earlier errors, including those from a previous run.
        errors.clear();
        if (translatingProject == null || !translatingProject.isTranslating())
        {
            errors.add(new IllegalStateException("The project is not translating")); //$NON-NLS-1$
        }
        if (languages.isEmpty())
        {
            errors.add(new IllegalStateException("No language is chosen")); //$NON-NLS-1$
        }
        if (storageId == null)
        {
            errors.add(new IllegalStateException("No target storage is chosen")); //$NON-NLS-1$
        }
        if (!collectInterfaceStrings && !collectModelStrings)
        {
            errors.add(new IllegalStateException("Neither interface nor model strings are collected")); //$NON-NLS-1$
        }
        // A null or unknown provider id has no attributes and counts as not chosen; this is
        // checked only for FROM_PROVIDER.
        if (fillUpType == FillUpType.FROM_PROVIDER && translationManager.getTranslationProviderRegistry()
            .getExternalTranslationProviderAttrs(translationProviderId) == null)
        {
            errors.add(new IllegalStateException("No translation provider is chosen")); //$NON-NLS-1$
        }
        return errors.isEmpty();
    }

    public void collectStrings(IProgressMonitor monitor)
    {
        // Only the collected values are reset here; errors from earlier calls stay.
        collectedValues.clear();
        Collection<TranslationSource> sources = getSources();
        // There is one unit per source plus one more; three sources give four units.
        SubMonitor progress = SubMonitor.convert(monitor, sources.size() + 1);
        for (TranslationSource source : sources)
        {
            try
            {
                // Passing this as the parameters makes the service read the languages, cache and
                // error flags from this generator. The callback ignores the object.
                collectingService.forEachCollected(source, this, progress.split(1), (object, value) -> {
                    if (filter(value))
                    {
                        collectedValues.add(value);
                    }
                });
            }
            catch (CollectingException e)
            {
                // A failed source is recorded and the next source is still collected, whatever
                // continueAfterFirstError says.
                errors.add(e);
            }
        }
        for (FeatureValue value : collectedValues)
        {
            if (progress.isCanceled())
            {
                // On cancel, the values not yet reached are left unfilled but stay collected.
                return;
            }
            fillUp(value);
        }
    }

    public void saveCollectedStrings(IProgressMonitor monitor)
    {
        // The target storage comes from storageId, which must be set. Unlike findTranslation, this
        // code does not check for a null storage.
        ITranslationStorageProvider.Storage storage = storageManager.getStorage(getProject(), storageId);
        SubMonitor progress = SubMonitor.convert(monitor, collectedValues.size());
        for (FeatureValue value : collectedValues)
        {
            progress.split(1);
            for (TranslateLanguage language : languages)
            {
                String translation = value.getLocalStrings().get(language.getLanguageCode());
                // A write happens only when the translation is non-empty, valid for the language
                // and different from the stored one, so unchanged strings are not rewritten.
                if (translation != null && !translation.isEmpty()
                    && TranslationUtils.isValidFeatureForLanguage(value.getFeatureSettings(), language)
                    && !translation.equals(storage.getTranslation(value, language)))
                {
                    try
                    {
                        storage.setTranslation(value, language, translation);
                    }
                    catch (RuntimeException e)
                    {
                        if (!continueAfterFirstError)
                        {
                            // Without continueAfterFirstError, the first failed write stops the
                            // save; writes made before it are kept.
                            throw e;
                        }
                        errors.add(e);
                    }
                }
            }
        }
    }

    public void collectAndSaveStrings(IProgressMonitor monitor)
    {
        // Half of the work goes to collecting and half to saving.
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        collectStrings(progress.split(1));
        saveCollectedStrings(progress.split(1));
    }

    /**
     * Takes the edited local strings of a collected value.
     */
    public void addOrUpdateValue(FeatureValue value)
    {
        // The value is removed and then added, so the edited instance replaces an equal one; add
        // alone would keep the old instance.
        collectedValues.remove(value);
        collectedValues.add(value);
    }

    private boolean filter(FeatureValue value)
    {
        // Both filter groups are checked in order, and the value must pass every participant in
        // each. A group with no participants passes, because allMatch on an empty stream is true.
        for (String filterId : List.of("regex", "featureSettings")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            if (!collectingServiceRegistry.getFilterParticipants(filterId).stream()
                .allMatch(participant -> participant.test(value, filterParameters)))
            {
                return false;
            }
        }
        return true;
    }

    private void fillUp(FeatureValue value)
    {
        // The default language is the source for provider translation. When it is null,
        // FROM_PROVIDER fills in nothing.
        TranslateLanguage source = translatingProject.getDefaultLanguage();
        for (TranslateLanguage language : languages)
        {
            if (!TranslationUtils.isValidFeatureForLanguage(value.getFeatureSettings(), language))
            {
                continue;
            }
            // A translation already in storage wins; filling up applies only when none is found.
            String translation = findTranslation(value, language);
            if (translation == null && fillUpType == FillUpType.FROM_SOURCE_LANGUAGE)
            {
                // FROM_SOURCE_LANGUAGE copies the source text unchanged.
                translation = value.getContextKey().getValue();
            }
            else if (translation == null && fillUpType == FillUpType.FROM_PROVIDER && source != null)
            {
                try
                {
                    // The camel case flag of the feature settings lets the manager split and
                    // rejoin CamelCase text. The NullProgressMonitor never cancels, and the first
                    // variant is used.
                    List<String> variants = translationManager.translate(
                        SingleTranslationQuery.createQuery(value.getContextKey().getValue(), source.getLanguageCode(),
                            language.getLanguageCode(), value.getFeatureSettings().isCamelCase()),
                        translationProviderId, new NullProgressMonitor());
                    translation = variants.isEmpty() ? null : variants.get(0);
                }
                catch (TranslationServiceException e)
                {
                    // A provider failure is recorded, and the remaining languages are still tried.
                    errors.add(e);
                }
            }
            if (translation != null)
            {
                // saveCollectedStrings reads these local strings back by language code.
                value.getLocalStrings().put(language.getLanguageCode(), translation);
            }
        }
    }

    private String findTranslation(FeatureValue value, TranslateLanguage language)
    {
        // With the flag set, every read storage of the project is searched in its order and the
        // first non-null translation wins. Otherwise only the target storage is searched.
        List<StorageID> ids = checkTranslationsInAnyAvailableStorage
            ? storageSettingsManager.getReadStorageIds(getProject()) : List.of(storageId);
        for (StorageID id : ids)
        {
            ITranslationStorageProvider.Storage storage = storageManager.getStorage(getProject(), id);
            // A storage that cannot be obtained is skipped.
            String translation = storage == null ? null : storage.getTranslation(value, language);
            if (translation != null)
            {
                return translation;
            }
        }
        return null;
    }

    public void dispose()
    {
        // Only collected data is cleared; the settings stay, so the generator can run again.
        collectedValues.clear();
        errors.clear();
    }

    public ITranslatingProject getTranslatingProject()
    {
        return translatingProject;
    }

    public void setTranslatingProject(ITranslatingProject translatingProject)
    {
        this.translatingProject = translatingProject;
    }

    public IProject getProject()
    {
        return translatingProject == null ? null : translatingProject.getProject();
    }

    @Override
    public Collection<Exception> getErrors()
    {
        // The live list is returned, and the collecting service may add to it.
        return errors;
    }

    public void enableCache()
    {
        cache = true;
    }

    @Override
    public boolean useCache()
    {
        return cache;
    }

    public void setFilterParameters(Map<String, Object> filterParameters)
    {
        this.filterParameters = filterParameters;
    }

    public Collection<FeatureValue> getCollectedValues()
    {
        // The live set is returned; changing it changes what saveCollectedStrings writes.
        return collectedValues;
    }

    public void setContinueAfterFirstError(boolean continueAfterFirstError)
    {
        this.continueAfterFirstError = continueAfterFirstError;
    }

    @Override
    public boolean isContinueAfterFirstError()
    {
        return continueAfterFirstError;
    }

    @Override
    public List<TranslateLanguage> getLanguages()
    {
        return languages;
    }

    public void setLanguages(List<TranslateLanguage> languages)
    {
        // The list is kept as given. addLanguage and removeLanguage then change the caller's list
        // and throw on an unmodifiable one.
        this.languages = languages;
    }

    public void addLanguage(TranslateLanguage language)
    {
        // Duplicates, judged by equals, are not added.
        if (!languages.contains(language))
        {
            languages.add(language);
        }
    }

    public void removeLanguage(TranslateLanguage language)
    {
        languages.remove(language);
    }

    public StorageID getStorageId()
    {
        return storageId;
    }

    public void setStorageId(StorageID storageId)
    {
        this.storageId = storageId;
    }

    @Override
    public boolean isCollectInterfaceStrings()
    {
        return collectInterfaceStrings;
    }

    public void setCollectInterfaceStrings(boolean collectInterfaceStrings)
    {
        this.collectInterfaceStrings = collectInterfaceStrings;
    }

    @Override
    public boolean isCollectModelStrings()
    {
        return collectModelStrings;
    }

    public void setCollectModelStrings(boolean collectModelStrings)
    {
        this.collectModelStrings = collectModelStrings;
    }

    @Override
    public CollectModelType getCollectModelType()
    {
        return collectModelType;
    }

    public void setCollectModelType(CollectModelType collectModelType)
    {
        this.collectModelType = collectModelType;
    }

    public FillUpType getFillUpType()
    {
        return fillUpType;
    }

    public void setFillUpType(FillUpType fillUpType)
    {
        this.fillUpType = fillUpType;
    }

    public String getTranslationProviderId()
    {
        return translationProviderId;
    }

    public void setTranslationProviderId(String translationProviderId)
    {
        this.translationProviderId = translationProviderId;
    }

    public boolean isCheckTranslationsInAnyAvailableStorage()
    {
        return checkTranslationsInAnyAvailableStorage;
    }

    public void setCheckTranslationsInAnyAvailableStorage(boolean checkTranslationsInAnyAvailableStorage)
    {
        this.checkTranslationsInAnyAvailableStorage = checkTranslationsInAnyAvailableStorage;
    }

    @Override
    public boolean isCollectSubResources()
    {
        // Sub-resources are always collected, as are child objects below, while empty values never
        // are.
        return true;
    }

    @Override
    public boolean isCollectEmptyValue()
    {
        return false;
    }

    @Override
    public boolean isCollectChildObjects()
    {
        return true;
    }
}
