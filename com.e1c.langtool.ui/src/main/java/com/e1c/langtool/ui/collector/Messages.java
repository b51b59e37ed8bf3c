/*
 * Holds the localized texts used by the two filter sections of this package. The static
 * initializer has Eclipse NLS fill each public static String field from the messages bundle. Each
 * field is matched by its name against a key in the bundle, so renaming a field means renaming its
 * key too.
 */
package com.e1c.langtool.ui.collector;

import org.eclipse.osgi.util.NLS;

final class Messages
	extends NLS
{
	/**
	 * This is the base name of the properties bundle the fields are read from, resolved as
	 * messages properties files in this package.
	 */
	private static final String BUNDLE_NAME = "com.e1c.langtool.ui.collector.messages"; //$NON-NLS-1$

	public static String RegExCollectingFilterSettingSection_Feature_key;
	public static String RegExCollectingFilterSettingSection_input_regular_expression_or_leave_blank;
	public static String RegExCollectingFilterSettingSection_Feature_Value_RegEx_is_not_valid___E;
	public static String RegExCollectingFilterSettingSection_Feature_value;
	public static String RegExCollectingFilterSettingSection_Feature_key_RegEx_is_not_valid___E;
	public static String RegExCollectingFilterSettingSection_Resource_ID_RegEx_is_not_valid___E;
	public static String RegExCollectingFilterSettingSection_Resource_ID;
	public static String RegExCollectingFilterSettingSection_title;
	public static String RegExCollectingFilterSettingSection_description;

	public static String FeatureSettingsFilterSettingSection_CamelCase_value;
	public static String FeatureSettingsFilterSettingSection_title;
	public static String FeatureSettingsFilterSettingSection_description;

	public static String FeatureSettingsFilterSettingSection_ID_of_the_object;
	public static String FeatureSettingsFilterSettingSection_Any;
	public static String FeatureSettingsFilterSettingSection_ID_only;
	public static String FeatureSettingsFilterSettingSection_non_ID_only;
	public static String FeatureSettingsFilterSettingSection_Unique_value_in_context_scope;
	public static String FeatureSettingsFilterSettingSection_only_unuque;
	public static String FeatureSettingsFilterSettingSection_only_none_unique;
	public static String FeatureSettingsFilterSettingSection_only_CamelCase;
	public static String FeatureSettingsFilterSettingSection_only_none_CamelCase;
	public static String FeatureSettingsFilterSettingSection_Can_have_Multi_Line_value;
	public static String FeatureSettingsFilterSettingSection_only_can_multi_line;
	public static String FeatureSettingsFilterSettingSection_only_single_line;
	public static String FeatureSettingsFilterSettingSection_Prefer_Context_store;
	public static String FeatureSettingsFilterSettingSection_only_stores_in_context;
	public static String FeatureSettingsFilterSettingSection_only_not_context_store;
	/**
	 * Runs once, when the class is first used, so the fields hold their texts before any section
	 * reads them.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only static fields are used, and the private constructor keeps the class from being
	 * instantiated.
	 */
	private Messages()
	{}

}
