/*
 * Holds the localized strings for these widgets; when the class loads, NLS fills each public
 * static field from the bundle entry whose key matches the field name.
 */
package com.e1c.langtool.internal.ui.common.tools;

import org.eclipse.osgi.util.NLS;

final class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.e1c.langtool.internal.ui.common.tools.messages"; //$NON-NLS-1$

    public static String ErrorComponent_DetailButton;
    public static String ErrorComponent_ErrorDialogTitle;
    public static String ErrorComponent_SettingButton;
    public static String AsyncLanguagesCombo_InitializingLanguages;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
