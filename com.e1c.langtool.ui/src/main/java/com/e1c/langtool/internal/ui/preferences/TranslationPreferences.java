/*
 * Gives static read access to the translation view's display settings in the plug-in's preference
 * store, one getter per key. The store is captured once, when the class is first used, so
 * UiPlugin.getDefault() must already return the plug-in at that moment. Values the user has not
 * set come from the defaults that PreferenceInitializer registers.
 */
package com.e1c.langtool.internal.ui.preferences;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.internal.ui.UiPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public class TranslationPreferences {

    public static final String KEY_TREE_EXPANDED = "keyTreeExpanded"; //$NON-NLS-1$
    public static final String KEY_TREE_HIERARCHICAL = "keyTreeHierarchical"; //$NON-NLS-1$
    public static final String SHOW_LANGUAGES_IN_TREE = "showLanguagesInTree"; //$NON-NLS-1$
    public static final String SHOW_INTERFACE = "showInterface"; //$NON-NLS-1$
    public static final String SHOW_MODEL = "showModel"; //$NON-NLS-1$
    public static final String SHOW_COMPUTED = "showComputed"; //$NON-NLS-1$
    public static final String SHOW_CHILD_OBJECTS = "showChildObjects"; //$NON-NLS-1$
    public static final String SHOW_SUBRESOURCES = "showSubresources"; //$NON-NLS-1$
    public static final String SHOW_ALL_VALUES = "showAllValues"; //$NON-NLS-1$
    public static final String HIDE_FILLED_TRANSLATION = "hideFilledTranslation"; //$NON-NLS-1$

    public static final String SHOW_ONLY_LANGUAGES = "showOnlyLanguages"; //$NON-NLS-1$

    /**
     * The getters read this store on every call, so they see a value changed on a preference page
     * at the next call.
     */
    private static final IPreferenceStore PREFS = UiPlugin.getDefault().getPreferenceStore();

    /**
     * A shared zero-length result, returned instead of a new array whenever no language list is
     * stored.
     */
    private static final String[] EMPTY_LANGUAGES = new String[0];

    public static boolean getKeyTreeExpanded() {
        return PREFS.getBoolean(KEY_TREE_EXPANDED);
    }

    public static boolean getKeyTreeHierarchical() {
        return PREFS.getBoolean(KEY_TREE_HIERARCHICAL);
    }

    public static int getShowLanguagesInTree() {
        return PREFS.getInt(SHOW_LANGUAGES_IN_TREE);
    }

    public static boolean getShowInterface() {
        return PREFS.getBoolean(SHOW_INTERFACE);
    }

    public static boolean getShowModel() {
        return PREFS.getBoolean(SHOW_MODEL);
    }

    public static boolean getShowComputed() {
        return PREFS.getBoolean(SHOW_COMPUTED);
    }

    public static boolean getShowChildObjects() {
        return PREFS.getBoolean(SHOW_CHILD_OBJECTS);
    }

    public static boolean getShowSubresources() {
        return PREFS.getBoolean(SHOW_SUBRESOURCES);
    }

    public static boolean getShowAllValues() {
        return PREFS.getBoolean(SHOW_ALL_VALUES);
    }

    public static boolean getHideFilledTranslation() {
        return PREFS.getBoolean(HIDE_FILLED_TRANSLATION);
    }

    /**
     * Splits the stored value on commas without trimming: "en,ru" gives [en, ru], and "en, ru"
     * gives [en, " ru"].
     */
    public static String[] getShowOnlyLanguages() {
        String languages = PREFS.getString(SHOW_ONLY_LANGUAGES);
        // A null or empty value gives the shared empty array, which matches the empty default that
        // PreferenceInitializer registers.
        if (StringUtils.isNullOrEmpty(languages)) {
            return EMPTY_LANGUAGES;
        }
        return languages.split("\\,"); //$NON-NLS-1$
    }
}
