/*
 * Supplies localized UI text for the external translation views and preference pages: when the
 * class loads, Eclipse NLS fills each public static String field from the message bundle, matching
 * each field name to a key.
 */
package com.e1c.langtool.ui.external;

import org.eclipse.osgi.util.NLS;

/**
 * Package-private, so only classes in this package can read these strings.
 */
class Messages extends NLS{

	/**
	 * NLS resolves this base name to messages.properties in this package, plus locale variants
	 * such as messages_ru.properties, picked by the current locale.
	 */
	private static final String BUNDLE_NAME = "com.e1c.langtool.ui.external.messages"; //$NON-NLS-1$


	/**
	 * Fields are public, static and non-final because NLS assigns them by reflection; renaming one
	 * also needs the matching key renamed in every properties file, or the field gets NLS's
	 * missing-message text.
	 */
	public static String ExternalTranslationView_ExceededQuotaDetail;
	public static String ExternalTranslationView_ExceededQuotaMsg;
	public static String ExternalTranslationView_InvalidAccessKeyDetail;
	public static String ExternalTranslationView_InvalidAccessKeyMsg;
	public static String ExternalTranslationView_InvalidLanguagesDetail;
	public static String ExternalTranslationView_InvalidLanguagesMsg;
	public static String ExternalTranslationView_InvalidTextDetail;
	public static String ExternalTranslationView_InvalidTextMsg;
	public static String ExternalTranslationView_UnknowErrorDetail;
	public static String ExternalTranslationView_UnknowErrorMsg;

	public static String AbstractPreferencePage_AccessKeyGroupLabel;
	public static String AbstractPreferencePage_ApiKeyLabel;
	public static String AbstractPreferencePage_CacheGroupLabel;
	public static String AbstractPreferencePage_ClearCacheBtn;
	public static String AbstractPreferencePage_ClearCacheLabel;
	public static String AbstractPreferencePage_ClearCacheMessageDialogMsg;
	public static String AbstractPreferencePage_ClearCacheMessageDialogTitle;
	public static String AbstractPreferencePage_ValidateApiKeyButton;
	public static String AbstractPreferencePage_ValidateApiKeyDialogMsgForInvalidValue;
	public static String AbstractPreferencePage_ValidateApiKeyDialogMsgForValidValue;
	public static String AbstractPreferencePage_ValidateApiKeyDialogTitle;

	public static String AbstractTranslationPreferencePage_GetApiKeyLink;
	public static String AbstractTranslationPreferencePage_ServiceUnavailableDialogDetailMsg;
	public static String AbstractTranslationPreferencePage_ServiceUnavailableDialogTitle;
	public static String AbstractTranslationPreferencePage_ServiceErrorKeyDialogTitle;

	public static String ExternalTranslationView_CopyTranslationMenuItemText;
	public static String ExternalTranslationView_GettingSupportedLanguagesJobMessage;
	public static String ExternalTranslationView_LanguagesInitializationErrorDetailMsg;
	public static String ExternalTranslationView_LanguagesInitializationErrorTitle;
	public static String ExternalTranslationView_ProvidersEmptyErrorDetailMsg;
	public static String ExternalTranslationView_ProvidersEmptyErrorTitle;
	public static String ExternalTranslationView_NoSupportedLanguagesExceptionMsg;
	public static String ExternalTranslationView_ServiceUnavailableMsg;
	public static String ExternalTranslationView_ServiceUnavailableMsgDetail;
	public static String ExternalTranslationView_TranslationTableHeader;
	public static String ExternalTranslationView_TranslationTableToolTip;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Never instantiated; callers only read the static fields.
	 */
	private Messages() {}
}
