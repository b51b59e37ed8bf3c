/*
 * Holds this package's localized strings: the static initializer has NLS load the messages bundle
 * and fill each public static String field whose name matches a key in it.
 */
package com.e1c.langtool.ui.storage;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.e1c.langtool.ui.storage.messages"; //$NON-NLS-1$
	
	public static String MultiStorageEditorDialog_Edit_translation;
	public static String MultiStorageEditorDialog_Edit_translation_into__0__Context_ID_1_2;
	public static String FeatureValueEditorValidator_Multiple_errors;
	public static String StorageEntryComposite_N__read_only;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {
		// Utility Class
	}
	
}
