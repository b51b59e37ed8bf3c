/*
 * Holds the localized texts for this package's wizard and pages as static string fields, which NLS
 * fills from a properties bundle when the class is first loaded.
 */
package com.e1c.langtool.ui.generatestring;

import org.eclipse.osgi.util.NLS;

final class Messages extends NLS {
	/**
	 * Base name of the properties bundle. Each public static field below is filled from the key
	 * with exactly the same name, so renaming a field or its key breaks the link between them, and
	 * NLS puts a placeholder text in a field whose key is missing.
	 */
	private static final String BUNDLE_NAME = "com.e1c.langtool.ui.generatestring.messages"; //$NON-NLS-1$

	/**
	 * Keys are grouped by the class that uses them, and the prefix of each key names that class.
	 */
	public static String FilterSettingsWizardPage_description;
	public static String FilterSettingsWizardPage_title;

	public static String GenerateTranslationStringsWizard_ErrorDialogMsgWhileTranslating;
	public static String GenerateTranslationStringsWizard_ErrorDialogSkipButton;
	public static String GenerateTranslationStringsWizard_ErrorDialogTitle;
	public static String GenerateTranslationStringsWizard_Saving_translations;
	public static String GenerateTranslationStringsWizard_WindowTitle;

	public static String GenerateSettingsWizardPage_Any;
	public static String GenerateSettingsWizardPage_any_avalabele;
	public static String GenerateSettingsWizardPage_Check_translations_in_storage;
	public static String GenerateSettingsWizardPage_Collect;
	public static String GenerateSettingsWizardPage_Collect_Interface_strings;
	public static String GenerateSettingsWizardPage_Collect_Model_strings;
	public static String GenerateSettingsWizardPage_Collect_strings;
	public static String GenerateSettingsWizardPage_Description;
	public static String GenerateSettingsWizardPage_Fill_up_blank_translations;
	public static String GenerateSettingsWizardPage_do_not_fill_up;
	public static String GenerateSettingsWizardPage_from_source_language_if_exist;
	public static String GenerateSettingsWizardPage_Generate_for_languages;
	public static String GenerateSettingsWizardPage_None;
	public static String GenerateSettingsWizardPage_Only_computed;
	public static String GenerateSettingsWizardPage_Only_unknown_methods;
	public static String GenerateSettingsWizardPage_Only_tags;
	public static String GenerateSettingsWizardPage_only_selected_to_store_to;
	public static String GenerateSettingsWizardPage_Settings;
	public static String GenerateSettingsWizardPage_Store_translation_to;
	public static String GenerateSettingsWizardPage_translate_with;

	public static String PreviewStringsWizardPage_Collected_translatable_strings;
	public static String PreviewStringsWizardPage_Collecting_source_strings;
	public static String PreviewStringsWizardPage_Description;
	public static String PreviewStringsWizardPage_Enter_search_string_or_regular_expression_pattern;
	public static String PreviewStringsWizardPage_Key;
	public static String PreviewStringsWizardPage_Resource;
	public static String PreviewStringsWizardPage_Search;
	public static String PreviewStringsWizardPage_Total_items_collected_N;
	public static String PreviewStringsWizardPage_Total_items_shown_N_of_M_collected;
	public static String PreviewStringsWizardPage_Updating_list_of_collected_features;
	public static String PreviewStringsWizardPage_Use_SPACE_or_DEL_to_inverse_check_state_or_to_delete_selected_rows;
	public static String PreviewStringsWizardPage_Value;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that no instance is ever made; the class exists only for its static fields, which
	 * are filled once by the static initializer above.
	 */
	private Messages() {
	}
}
