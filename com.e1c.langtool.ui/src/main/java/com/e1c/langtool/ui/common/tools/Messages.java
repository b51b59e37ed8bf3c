/*
 * Holds localized UI strings for this package; NLS fills each public static field from the
 * bundle's properties when the class loads, matching field names to keys.
 */
package com.e1c.langtool.ui.common.tools;

import org.eclipse.osgi.util.NLS;

final class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.e1c.langtool.ui.common.tools.messages"; //$NON-NLS-1$
	
	public static String AbstractServiceView_TranslatingTextHintMessage;
	public static String AbstractServiceView_TranslationTextToolTip;
	
	public static String AbstractServiceView_InputTextErrorMsg;
	
	public static String AbstractServiceView_PropertiesMenuAction;
	
	public static String ToolBarBuilder_AutoTranslatableAction;
	public static String ToolBarBuilder_ProcessingAction;
	public static String ToolBarBuilder_RunTranslationAction;
	public static String ToolBarBuilder_SwapLanguagesAction;
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
