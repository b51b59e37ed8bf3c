/*
 * Holds this package's localized UI strings. The static block has NLS fill each public static
 * field from the bundle entry with the same name.
 */
package com.e1c.langtool.internal.ui.view;

import org.eclipse.osgi.util.NLS;

final class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.e1c.langtool.internal.ui.view.messages"; //$NON-NLS-1$

	private Messages()
	{}

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The heading placed before the error lines when validation returns several errors.
	 */
	public static String FeatureValueCellEditorValidator_Multiple_errors;
	
	public static String PinTranslationViewAction_PinTranslationViewAction_title;
	public static String PinTranslationViewAction_PinTranslationViewAction_ToolTip;
}
