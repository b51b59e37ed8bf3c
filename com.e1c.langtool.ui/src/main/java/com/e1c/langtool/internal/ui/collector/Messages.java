package com.e1c.langtool.internal.ui.collector;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class to get NLSed messages.
 */
final class Messages
    extends NLS
{
	private static final String BUNDLE_NAME = "com.e1c.langtool.internal.ui.collector.messages"; //$NON-NLS-1$

	public static String SelectionCollectingServiceImpl_Processing_selection_for_translations;

	/**
	 * The public fields are filled from the messages bundle when the class loads, so each field
	 * name must match a key there.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
		// nothing to do
	}
}
