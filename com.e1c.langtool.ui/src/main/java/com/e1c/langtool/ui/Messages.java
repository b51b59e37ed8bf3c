/*
 * Holds the localized UI strings for this package as public static fields. NLS.initializeMessages
 * fills them when the class is first loaded. Each field takes the value of the key with the same
 * name in the messages bundle, so renaming a field without renaming its key leaves that text
 * unresolved. The fields cover the translations view's questions, actions, tooltips, columns and
 * status texts, plus the error-dialog title and the search field's hint.
 */
package com.e1c.langtool.ui;

import org.eclipse.osgi.util.NLS;

final class Messages extends NLS {
    /**
     * The bundle's base name, resolved to the messages properties files in this package and their
     * locale variants.
     */
    private static final String BUNDLE_NAME = "com.e1c.langtool.ui.messages"; //$NON-NLS-1$

    /**
     * Title and text pairs for the confirmation questions the translations view asks before
     * deleting or replacing.
     */
    public static String TranslationsView_Delete_question_text;
    public static String TranslationsView_Delete_question_title;
    public static String TranslationsView_Replace_question_text;
    public static String TranslationsView_Replace_question_title;

    public static String TranslationsView_Content_Description;
    public static String TranslationsView_UpdateJob_name;
    public static String TranslationsView_UpdateJob_subtask_name;
    public static String TranslationsView_RefreshAction_name;
    public static String TranslationsView_RefreshAction_ToolTip;
    public static String TranslationsView_ShowAllAction_name;
    public static String TranslationsView_ShowAllAction_ToolTip;
    public static String TranslationsView_HierarhicalModeAction_name;
    public static String TranslationsView_HierarhicalModeAction_ToolTip;
    public static String TranslationsView_FlatModeAction_name;
    public static String TranslationsView_FlatModeAction_ToolTip;
    public static String TranslationsView_TreeViewer_ToolTip;
    public static String TranslationsView_Column_name_Key;
    public static String TranslationsView_Column_name_Value;
    public static String TranslationsView_Menu_Translation_Storage_name;

    /**
     * Title that ExecutionErrorDialog gives every error it shows.
     */
    public static String ExecutionErrorDialog_Error;

    /**
     * Gray hint shown in the empty search field, and its tooltip; both are applied in the
     * SearchText constructor.
     */
    public static String SearchText_Message;
    public static String SearchText_Tooltip;

    public static String TranslationsView_CopyAction_name;
    public static String TranslationsView_CopyAction_ToolTip;
    public static String TranslationsView_PasteAction_name;
    public static String TranslationsView_PasteAction_ToolTip;
    public static String TranslationsView_CollapseAllAction_name;
    public static String TranslationsView_CollapseAllAction_ToolTip;
    public static String TranslationsView_ExpandAllAction_name;
    public static String TranslationsView_ExpandAllAction_ToolTip;
    public static String TranslationsView_ShowModelAction_name;
    public static String TranslationsView_ShowModelAction_ToolTip;
    public static String TranslationsView_ShowInterfaceAction_name;
    public static String TranslationsView_ShowInterfaceAction_ToolTip;
    public static String TranslationsView_HideFilledTranslationAction_name;
    public static String TranslationsView_HideFilledTranslationAction_ToolTip;
    public static String TranslationsView_ShowChildObjectsAction_name;
    public static String TranslationsView_ShowChildObjectsAction_ToolTip;
    public static String TranslationsView_ShowSubresourcesAction_name;
    public static String TranslationsView_ShowSubresourcesAction_ToolTip;
    public static String TranslationsView_ShowAnyExtraStringsAction_name;
    public static String TranslationsView_ShowAnyExtraStringsAction_ToolTip;
    public static String TranslationsView_SearchText_ToolTip;
    public static String TranslationsView_FindAction_name;
    public static String TranslationsView_FindAction_ToolTip;
    public static String TranslationsView_PreferenceAction_name;
    public static String TranslationsView_PreferenceAction_ToolTip;
    public static String TranslationsView_DefaultStorageAction_name;
    public static String TranslationsView_DefaultStorageAction_ToolTip;
    public static String TranslationsView_DeleteAction_name;
    public static String TranslationsView_DeleteAction_ToolTip;

    /**
     * Status texts for a project without translations and for a collection still in progress.
     */
    public static String TranslationsView_Translations_have_not_enabled_for_this_project_yet;
    public static String TranslationsView_Collecting_translatable_strings;

    static {
        // Runs once per class load and binds every public static String field by its name.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is used only through its static fields.
     */
    private Messages() {
    }
}
