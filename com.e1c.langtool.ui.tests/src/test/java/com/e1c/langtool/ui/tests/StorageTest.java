/*
 * Exercises the storages that the manager hands out for a project under the ids context and
 * common, and the default storage settings. Each test gets a fresh project whose settings mark
 * common read-only, holding a two-key properties file and an Ecore model. The values collected
 * from the properties file are sorted by their string form, so that indexes 0 and 1 name the same
 * values on every run.
 */
package com.e1c.langtool.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.platform.TranslationOption;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.storage.StorageValueChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The context and common storages read and write the translation files and tell their listeners.
 */
public class StorageTest
{
    /**
     * German target with the ALL option, used for every read and write in these tests.
     */
    private static final TranslateLanguage DE = new TranslateLanguage("de", TranslationOption.ALL); //$NON-NLS-1$

    private IProject project;
    private List<FeatureValue> values;
    private final ITranslationStorageManager manager =
        UiPlugin.getDefault().getInjector().getInstance(ITranslationStorageManager.class);

    @BeforeEach
    public void createProject() throws Exception
    {
        // The extra line makes common read-only. The second test relies on that, then rewrites the
        // settings without the line.
        project = TestProjects.create("storage", TestProjects.translating("readOnlyStorages=common\n")); //$NON-NLS-1$ //$NON-NLS-2$
        // Both keys carry the text OK, which lets the common-storage test check that one
        // translation serves equal texts.
        IFile file = TestProjects.write(project.getFile("src/messages.properties"), "a.ok=OK\nb.ok=OK\n"); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.write(project.getFile("src/library.ecore"), TestProjects.MODEL); //$NON-NLS-1$
        values = TestProjects.collect(file, TestProjects.params());
        values.sort((x, y) -> x.toString().compareTo(y.toString()));
    }

    @Test
    public void contextStorageWritesBesideSourceAndTellsListeners() throws Exception
    {
        ITranslationStorageProvider.Storage storage = manager.getStorage(project, StorageID.create("context")); //$NON-NLS-1$
        List<StorageValueChangeEvent> events = new ArrayList<>();
        storage.addValueChangedListener(events::add);

        // Writing is expected to fire an event whose source is the storage itself. Value 1 is
        // keyed differently, so it stays untranslated in this context storage.
        storage.setTranslation(values.get(0), DE, "Gut"); //$NON-NLS-1$
        assertEquals("Gut", storage.getTranslation(values.get(0), DE)); //$NON-NLS-1$
        assertNull(storage.getTranslation(values.get(1), DE));
        assertEquals("Gut", events.get(0).getNewTranslation()); //$NON-NLS-1$
        assertEquals(storage, events.get(0).getSource());

        // The test expects the storage to read a German file written beside the source, not only
        // what was set through it.
        TestProjects.write(project.getFile("src/messages_de.properties"), "a.ok=Prima\n"); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("Prima", storage.getTranslation(values.get(0), DE)); //$NON-NLS-1$

        // Null removes the translation and is reported as a second event with a null new
        // translation.
        storage.setTranslation(values.get(0), DE, null);
        assertNull(storage.getTranslation(values.get(0), DE));
        assertNull(events.get(1).getNewTranslation());
    }

    @Test
    public void commonStorageSharesEqualValuesAndRefusesWhenReadOnly() throws Exception
    {
        ITranslationStorageProvider.Storage storage = manager.getStorage(project, StorageID.create("common")); //$NON-NLS-1$
        assertTrue(storage.isReadOnly());
        // A read-only storage is expected to reject a write with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> storage.setTranslation(values.get(0), DE, "Gut")); //$NON-NLS-1$

        // Rewriting the prefs without the extra line drops the read-only flag, and a storage
        // fetched after that is writable.
        TestProjects.write(project.getFile(".settings/com.e1c.langtool.prefs"), TestProjects.translating("")); //$NON-NLS-1$ //$NON-NLS-2$
        ITranslationStorageProvider.Storage writable = manager.getStorage(project, StorageID.create("common")); //$NON-NLS-1$
        writable.setTranslation(values.get(0), DE, "Gut"); //$NON-NLS-1$
        // Translating value 0 also answers for value 1, since both read OK. The write is expected
        // to land in translations/common_de.properties.
        assertEquals("Gut", writable.getTranslation(values.get(1), DE)); //$NON-NLS-1$
        assertTrue(project.getFile("translations/common_de.properties").exists()); //$NON-NLS-1$

        FeatureValue name = TestProjects.collect(project.getFile("src/library.ecore"), TestProjects.params()).stream() //$NON-NLS-1$
            .filter(v -> v.getFeatureSettings().isModel()).findFirst().get();
        // A model value is expected to be refused here with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> writable.setTranslation(name, DE, "Bibliothek")); //$NON-NLS-1$
    }

    @Test
    public void settingsDefaultToContextEditAndCommonRead() throws Exception
    {
        IStorageSettingsManager settings = UiPlugin.getDefault().getInjector().getInstance(IStorageSettingsManager.class);
        // By default context is read before common, context is the edit storage, and common is
        // read-only.
        assertEquals(List.of(StorageID.create("context"), StorageID.create("common")), //$NON-NLS-1$ //$NON-NLS-2$
            settings.getReadStorageIds(project));
        assertTrue(settings.getSettingsOrDefault(project).allStorageSettings().get(StorageID.create("common")).isReadOnly()); //$NON-NLS-1$
        assertEquals(StorageID.create("context"), settings.getSettingsOrDefault(project).getEdit().getStorageId()); //$NON-NLS-1$
    }
}
