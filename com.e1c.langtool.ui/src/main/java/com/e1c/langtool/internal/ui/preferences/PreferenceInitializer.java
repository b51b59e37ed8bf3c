/*
 * Registers default values in the plug-in's preference store for the display keys that
 * TranslationPreferences reads, so those getters return these values until a user stores another
 * one.
 */
package com.e1c.langtool.internal.ui.preferences;

import com.e1c.langtool.internal.ui.UiPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        // Defaults go into the same store that TranslationPreferences and the preference pages
        // read.
        IPreferenceStore prefs = UiPlugin.getDefault().getPreferenceStore();
        prefs.setDefault(TranslationPreferences.KEY_TREE_HIERARCHICAL, true);
        prefs.setDefault(TranslationPreferences.KEY_TREE_EXPANDED, true);
        prefs.setDefault(TranslationPreferences.SHOW_LANGUAGES_IN_TREE, 3);
        prefs.setDefault(TranslationPreferences.SHOW_INTERFACE, true);
        prefs.setDefault(TranslationPreferences.SHOW_MODEL, true);
        prefs.setDefault(TranslationPreferences.SHOW_COMPUTED, false);
        prefs.setDefault(TranslationPreferences.SHOW_CHILD_OBJECTS, false);
        prefs.setDefault(TranslationPreferences.SHOW_SUBRESOURCES, false);
        prefs.setDefault(TranslationPreferences.SHOW_ALL_VALUES, false);
        prefs.setDefault(TranslationPreferences.HIDE_FILLED_TRANSLATION, false);
        // An empty language list makes TranslationPreferences.getShowOnlyLanguages return its
        // shared empty array.
        prefs.setDefault(TranslationPreferences.SHOW_ONLY_LANGUAGES, ""); //$NON-NLS-1$
    }
}
