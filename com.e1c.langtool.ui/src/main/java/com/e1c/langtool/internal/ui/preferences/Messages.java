/*
 * Holds the localized labels and messages for the translation preference pages. On first use of
 * the class, each public static String field receives the text stored under the key of the same
 * name in the properties bundle named by BUNDLE_NAME. The fields hold no value until that static
 * initializer runs.
 */
package com.e1c.langtool.internal.ui.preferences;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
    /**
     * Base name of the properties bundle. The field names below must match its keys exactly, since
     * NLS binds each value by field name.
     */
    private static final String BUNDLE_NAME = "com.e1c.langtool.internal.ui.preferences.messages"; //$NON-NLS-1$

    /**
     * Labels for the provider priority page: its description text and the captions of its two
     * reorder buttons.
     */
    public static String TranslationAssistPreferencePage_Description;
    public static String TranslationAssistPreferencePage_Up;
    public static String TranslationAssistPreferencePage_Down;

    public static String TranslationRootPreferencePage_Add;
    public static String TranslationRootPreferencePage_Remove;
    public static String TranslationRootPreferencePage_Language_code;
    public static String TranslationRootPreferencePage_Input_language_code;
    public static String TranslationRootPreferencePage_How_many_languages_to_show_them_in_tree;
    public static String TranslationRootPreferencePage_Cotect_translation_panel;
    public static String TranslationRootPreferencePage_The_language_number_must_be_numeric;
    public static String TranslationRootPreferencePage_Show_items_from_sub_resources;
    public static String TranslationRootPreferencePage_Show_all_values;
    public static String TranslationRootPreferencePage_Show_items_with_any_extra_strings_translation;
    public static String TranslationRootPreferencePage_Show_items_from_child_objects;
    public static String TranslationRootPreferencePage_Hide_items_with_filled_translation;
    public static String TranslationRootPreferencePage_Show_model_strings;
    public static String TranslationRootPreferencePage_Show_interface_strings;
    public static String TranslationRootPreferencePage_Show_only_listed_language_codes_for_me;
    public static String TranslationRootPreferencePage_Language_code_can_starts_from_a_z_and_contains_only_A_Z;
    public static String TranslationRootPreferencePage_Language_code_cannot_be_empty;
    public static String TranslationRootPreferencePage_Key_tree_is_hierarchical_by_default;
    public static String TranslationRootPreferencePage_Key_tree_is_expanded_by_default;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The constructor is private because the class only carries static fields and is never
     * instantiated.
     */
    private Messages() {
    }
}
