/*
 * Builds a workbench preference page for translation-view options: check boxes, a numeric text
 * field and an editable list of language codes, all read from and written back to the plug-in's
 * preference store. init binds the store first, createContents reads each key into its widget, and
 * performOk writes the same keys back from the widgets. The language codes live in a mutable list
 * that the Add and Remove buttons edit in place, refreshing the viewer after each change, and that
 * list is joined with commas on save. The numeric field is checked by a key listener that records
 * errors per field in a shared map and switches the page's validity.
 */
package com.e1c.langtool.internal.ui.preferences;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page to change options of the plug-in related to the translation.
 */
public class TranslationRootPreferencePage
    extends PreferencePage
    implements IWorkbenchPreferencePage
{

    /**
     * Because String.matches tests the whole string, a code must start with a lowercase letter,
     * followed by any letters, underscores or hyphens: "en" and "pt-BR" pass, while "En", "1en"
     * and "en us" fail.
     */
    private static final String LANGUAGE_CODE_REGEX = "[a-z]+[a-zA-Z_-]*"; //$NON-NLS-1$

    /**
     * Holds one pending error message per text field, keyed by the widget, so correcting one field
     * does not clear another field's error; the page is made valid again only when the map is
     * empty.
     */
    protected final Map<Text, String> errors = new HashMap<>();

    private Button keyTreeHierarchical;
    private Button keyTreeExpanded;
    private Text showLanguagesInTree;

    private Button showInterface;
    private Button showModel;
    private Button showComputed;
    private Button showChildObjects;
    private Button showSubresources;
    private Button showAllValues;
    private Button hideFilledTranslation;

    /**
     * Backs the list viewer directly, so the Add and Remove handlers change this list and then
     * call refresh to show it; performOk saves from it.
     */
    private List<String> showOnlyLanguagesList;
    private ListViewer viewer;

    @Override
    public void init(IWorkbench workbench)
    {
        // Must run before createContents and performOk, which both call getPreferenceStore.
        setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
    }

    @Override
    protected Control createContents(Composite parent)
    {
        IPreferenceStore prefs = getPreferenceStore();

        // These locals are reassigned for every row below rather than declared per row.
        Composite composite = null;
        Composite field = null;
        GridData data = null;
        Label label = null;

        composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        // Zero margins keep the outer composite flush with the page area.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));

        {
            Group group = new Group(composite, SWT.NULL);
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            group.setLayout(gridLayout);
            data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);
            group.setLayoutData(data);
            group.setText(Messages.TranslationRootPreferencePage_Cotect_translation_panel);

            // Each option is a two-column field composite with the check box first and its label
            // second; the key read here must be the same key written in performOk, or the option
            // will not persist.
            field = createFieldComposite(group);
            showInterface = new Button(field, SWT.CHECK);
            showInterface.setSelection(prefs.getBoolean("showInterface")); //$NON-NLS-1$
            label = new Label(field, SWT.NONE);
            label.setText(Messages.TranslationRootPreferencePage_Show_interface_strings);

            field = createFieldComposite(group);
            showModel = new Button(field, SWT.CHECK);
            showModel.setSelection(prefs.getBoolean("showModel")); //$NON-NLS-1$
            label = new Label(field, SWT.NONE);
            label.setText(Messages.TranslationRootPreferencePage_Show_model_strings);

            field = createFieldComposite(group);
            showComputed = new Button(field, SWT.CHECK);
            showComputed.setSelection(prefs.getBoolean("showComputed")); //$NON-NLS-1$
            label = new Label(field, SWT.NONE);
            label.setText(Messages.TranslationRootPreferencePage_Show_items_with_any_extra_strings_translation);

            field = createFieldComposite(group);
            showChildObjects = new Button(field, SWT.CHECK);
            showChildObjects.setSelection(prefs.getBoolean("showChildObjects")); //$NON-NLS-1$
            label = new Label(field, SWT.NONE);
            label.setText(Messages.TranslationRootPreferencePage_Show_items_from_child_objects);

            field = createFieldComposite(group);
            showSubresources = new Button(field, SWT.CHECK);
            showSubresources.setSelection(prefs.getBoolean("showSubresources")); //$NON-NLS-1$
            label = new Label(field, SWT.NONE);
            label.setText(Messages.TranslationRootPreferencePage_Show_items_from_sub_resources);

            field = createFieldComposite(group);
            showAllValues = new Button(field, SWT.CHECK);
            showAllValues.setSelection(prefs.getBoolean("showAllValues")); //$NON-NLS-1$
            label = new Label(field, SWT.NONE);
            label.setText(Messages.TranslationRootPreferencePage_Show_all_values);

            field = createFieldComposite(group);
            hideFilledTranslation = new Button(field, SWT.CHECK);
            hideFilledTranslation.setSelection(prefs.getBoolean("hideFilledTranslation")); //$NON-NLS-1$
            label = new Label(field, SWT.NONE);
            label.setText(Messages.TranslationRootPreferencePage_Hide_items_with_filled_translation);

            field = createFieldComposite(group);
            keyTreeHierarchical = new Button(field, SWT.CHECK);
            keyTreeHierarchical.setSelection(prefs.getBoolean("keyTreeHierarchical")); //$NON-NLS-1$
            label = new Label(field, SWT.NONE);
            label.setText(Messages.TranslationRootPreferencePage_Key_tree_is_hierarchical_by_default);

            field = createFieldComposite(group);
            keyTreeExpanded = new Button(field, SWT.CHECK);
            keyTreeExpanded.setSelection(prefs.getBoolean("keyTreeExpanded")); //$NON-NLS-1$
            label = new Label(field, SWT.NONE);
            label.setText(Messages.TranslationRootPreferencePage_Key_tree_is_expanded_by_default);

            field = createFieldComposite(group);
            GridData gd;
            label = new Label(field, SWT.NONE);
            label.setText(Messages.TranslationRootPreferencePage_How_many_languages_to_show_them_in_tree);
            showLanguagesInTree = new Text(field, SWT.BORDER);
            showLanguagesInTree.setText(prefs.getString("showLanguagesInTree")); //$NON-NLS-1$
            // Three characters allow at most 999; the key listener below checks that the whole
            // text is digits.
            showLanguagesInTree.setTextLimit(3);
            gd = new GridData();
            gd.widthHint = 50;
            showLanguagesInTree.setLayoutData(gd);
            showLanguagesInTree.addKeyListener(
                new IntTextValidatorKeyListener(Messages.TranslationRootPreferencePage_The_language_number_must_be_numeric));

            // Copied into a new ArrayList so the Add and Remove buttons can modify it.
            showOnlyLanguagesList = Lists.newArrayList(TranslationPreferences.getShowOnlyLanguages());
        }
        {
            Group group = new Group(composite, SWT.NULL);
            GridLayout gridLayout = new GridLayout();
            // Two columns place the language list on the left and the button column on the right.
            gridLayout.numColumns = 2;
            group.setLayout(gridLayout);
            data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);
            group.setLayoutData(data);
            group.setText(Messages.TranslationRootPreferencePage_Show_only_listed_language_codes_for_me);

            viewer = new ListViewer(group);
            viewer.setContentProvider(ArrayContentProvider.getInstance());
            // The viewer is given the same list object, not a copy, which is why refresh alone
            // shows later edits.
            viewer.setInput(showOnlyLanguagesList);
            GridData gd = new GridData();
            gd.widthHint = 150;
            viewer.getControl().setLayoutData(gd);

            Composite buttonsCompsite = new Composite(group, SWT.NONE);
            GridLayout buttonlayout = new GridLayout(1, false);
            buttonsCompsite.setLayout(buttonlayout);
            buttonsCompsite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

            Button addButton = new Button(buttonsCompsite, SWT.PUSH);
            addButton.setText(Messages.TranslationRootPreferencePage_Add);
            addButton.addSelectionListener(new SelectionListener()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // The initial value is empty, so the validator reports an error until the user
                    // types a code.
                    InputDialog input = new InputDialog(getShell(),
                        Messages.TranslationRootPreferencePage_Input_language_code,
                        Messages.TranslationRootPreferencePage_Language_code,
                        "", //$NON-NLS-1$
                        new IInputValidator()
                    {
                        @Override
                        public String isValid(String newText)
                        {
                            // Returning a non-null message keeps the dialog's OK button disabled;
                            // null means the text is accepted.
                            if (StringUtils.isNullOrEmpty(newText))
                                return Messages.TranslationRootPreferencePage_Language_code_cannot_be_empty;
                            if (!newText.matches(LANGUAGE_CODE_REGEX))
                                return Messages.TranslationRootPreferencePage_Language_code_can_starts_from_a_z_and_contains_only_A_Z;
                            return null;
                        }
                    });
                    // The code is added only when the dialog was confirmed and the exact,
                    // case-sensitive string is not already listed, so entering "en" twice keeps
                    // one entry.
                    if (input.open() == InputDialog.OK
                        && !showOnlyLanguagesList.contains(input.getValue()))
                    {
                        showOnlyLanguagesList.add(input.getValue());
                        viewer.refresh();
                    }
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e)
                {
                }
            });
            Button removeButton = new Button(buttonsCompsite, SWT.PUSH);
            removeButton.setText(Messages.TranslationRootPreferencePage_Remove);
            removeButton.addSelectionListener(new SelectionListener()
            {

                @SuppressWarnings("boxing")
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // Each selected element is removed by equality; List.remove drops only the
                    // first equal entry, so a code that appears twice in the loaded list needs two
                    // removals.
                    if (viewer.getSelection() instanceof IStructuredSelection)
                    {
                        IStructuredSelection ss = (IStructuredSelection)viewer.getSelection();
                        for (Iterator<?> iterator = ss.iterator(); iterator.hasNext();)
                        {
                            Object sel = iterator.next();
                            showOnlyLanguagesList.remove(sel);
                        }
                        viewer.refresh();
                    }
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e)
                {
                }
            });
            viewer.addSelectionChangedListener(new ISelectionChangedListener()
            {

                @Override
                public void selectionChanged(SelectionChangedEvent event)
                {
                    // Enables Remove only while something is selected, so the handler above never
                    // runs with an empty selection from the button.
                    removeButton.setEnabled(!event.getSelection().isEmpty());
                }
            });
            // Starts disabled because the viewer has no selection when the page opens.
            removeButton.setEnabled(false);
        }
        return composite;
    }

    @Override
    public boolean performOk()
    {
        IPreferenceStore prefs = getPreferenceStore();
        prefs.setValue("showInterface", showInterface.getSelection()); //$NON-NLS-1$
        prefs.setValue("showModel", showModel.getSelection()); //$NON-NLS-1$
        prefs.setValue("showComputed", showComputed.getSelection()); //$NON-NLS-1$
        prefs.setValue("showChildObjects", showChildObjects.getSelection()); //$NON-NLS-1$
        prefs.setValue("showSubresources", showSubresources.getSelection()); //$NON-NLS-1$
        prefs.setValue("showAllValues", showAllValues.getSelection()); //$NON-NLS-1$
        prefs.setValue("hideFilledTranslation", hideFilledTranslation.getSelection()); //$NON-NLS-1$
        prefs.setValue("keyTreeHierarchical", keyTreeHierarchical.getSelection()); //$NON-NLS-1$
        prefs.setValue("keyTreeExpanded", keyTreeExpanded.getSelection()); //$NON-NLS-1$
        // Stored as raw text; the digit check also accepts an empty string, so an empty value can
        // be saved.
        prefs.setValue("showLanguagesInTree", showLanguagesInTree.getText()); //$NON-NLS-1$

        // Empty entries and entries already collected are skipped, and the rest are trimmed before
        // joining, so ["en", "", "de", "en"] is stored as "en,de".
        List<String> list = Lists.newArrayList();
        showOnlyLanguagesList.forEach(language -> {
            if (StringUtils.isNotEmpty(language) && !list.contains(language))
                list.add(language.trim());
        });
        String showOnlyLanguages = String.join(",", list); //$NON-NLS-1$
        prefs.setValue("showOnlyLanguages", showOnlyLanguages); //$NON-NLS-1$

        // The widget values have already been written to the store, and the superclass result is
        // what the page returns.
        return super.performOk();
    }

    /**
     * Delegates with zero indent, which is the form every row on this page uses.
     */
    protected Composite createFieldComposite(Composite parent) {
        return createFieldComposite(parent, 0);

    }

    /**
     * Two columns hold a control and its label side by side; the indent becomes the horizontal
     * margin, and zero vertical margin and spacing keep the rows close together.
     */
    protected Composite createFieldComposite(Composite parent, int indent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = indent;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        composite.setLayout(gridLayout);
        return composite;
    }

    /**
     * Key listener to validate numbers in text fields.
     */
    protected class IntTextValidatorKeyListener
        extends KeyAdapter
    {
        /**
         * The message is fixed per listener, so each guarded field can report its own text.
         */
        private String errMsg = null;
        /**
         * Constructor.
         *
         * @param errMsg Error message.
         */
        public IntTextValidatorKeyListener(String errMsg)
        {
            super();
            this.errMsg = errMsg;
        }

        @Override
        public void keyReleased(KeyEvent event)
        {
            // The cast assumes the listener is only attached to Text widgets, as it is for the
            // count field.
            Text text = (Text)event.widget;
            String value = text.getText();
            // The current full text is tested after the key is released: "12" and "" match, "1a"
            // does not.
            event.doit = value.matches("^\\d*$"); //$NON-NLS-1$
            if (event.doit)
            {
                // Clearing this field's entry may still leave errors from other fields; in that
                // case one of their messages is shown, and since HashMap order is unspecified,
                // which one is not fixed.
                errors.remove(text);
                if (errors.isEmpty())
                {
                    setErrorMessage(null);
                    setValid(true);
                }
                else
                    setErrorMessage(errors.values().iterator().next());
            }
            else
            {
                // Recording the error by widget lets a later valid keystroke in this field remove
                // exactly this entry.
                errors.put(text, errMsg);
                setErrorMessage(errMsg);
                // An invalid page disables the dialog's OK and Apply buttons until every recorded
                // error is gone.
                setValid(false);
            }
        }
    }
}
