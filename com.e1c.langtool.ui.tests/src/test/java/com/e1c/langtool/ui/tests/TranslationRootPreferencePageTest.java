/*
 * Drives the root preference page inside a plain shell. It finds the page's controls by walking
 * the widget tree in depth-first order and acts on them as a user would. One test flips the second
 * check box and types a number, then checks that performOk stores both and restores their
 * defaults. The other opens the language dialog from Add and checks the error text and the OK
 * button's state for an invalid and a valid code.
 */
package com.e1c.langtool.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.internal.ui.preferences.TranslationRootPreferencePage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The root preference page stores what is entered and refuses an invalid language code.
 */
public class TranslationRootPreferencePageTest
{
    private Shell shell;
    private TranslationRootPreferencePage page;

    @BeforeEach
    public void open()
    {
        shell = new Shell(Display.getDefault());
        page = new TranslationRootPreferencePage();
        // The page gets the workbench before its controls are created, the order the workbench
        // itself follows for preference pages.
        page.init(PlatformUI.getWorkbench());
        page.createControl(shell);
    }

    @AfterEach
    public void close()
    {
        // The page is disposed before its parent shell.
        page.dispose();
        shell.dispose();
    }

    @Test
    public void storesEnteredValues()
    {
        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
        boolean showModel = store.getBoolean("showModel"); //$NON-NLS-1$
        List<Control> controls = controls(shell);
        // Picks the second check box in traversal order, which the test treats as the showModel
        // option. Reordering the page's check boxes would break this lookup.
        Button showModelBox = (Button)controls.stream()
            .filter(c -> c instanceof Button && (c.getStyle() & SWT.CHECK) != 0)
            .skip(1).findFirst().get();
        showModelBox.setSelection(!showModel);
        // The first text field is treated as showLanguagesInTree, so 7 must come back from getInt.
        Text languages = (Text)controls.stream().filter(Text.class::isInstance).findFirst().get();
        languages.setText("7"); //$NON-NLS-1$

        assertTrue(page.performOk());
        assertEquals(!showModel, store.getBoolean("showModel")); //$NON-NLS-1$
        assertEquals(7, store.getInt("showLanguagesInTree")); //$NON-NLS-1$
        // Restores the defaults so that the changed values do not carry over to later tests that
        // share the store.
        store.setToDefault("showModel"); //$NON-NLS-1$
        store.setToDefault("showLanguagesInTree"); //$NON-NLS-1$
    }

    @Test
    public void refusesInvalidLanguageCode()
    {
        Button add = (Button)controls(shell).stream()
            .filter(c -> c instanceof Button && "Add".equals(((Button)c).getText())) //$NON-NLS-1$
            .findFirst().get();
        Display display = shell.getDisplay();
        String[] errors = new String[2];
        boolean[] okEnabled = new boolean[2];
        // This is queued before the click. Add opens a modal dialog whose event loop runs it, so
        // the checks happen while the dialog is open. Closing the dialog lets notifyListeners
        // return.
        display.asyncExec(() -> {
            Shell dialog = display.getActiveShell();
            Text code = (Text)controls(dialog).stream().filter(Text.class::isInstance).findFirst().get();
            Button ok = (Button)controls(dialog).stream()
                .filter(c -> c instanceof Button && "OK".equals(((Button)c).getText())).findFirst().get(); //$NON-NLS-1$
            // A code that starts with a digit is expected to show a message mentioning "language
            // code" and to disable OK. Ru is expected to enable OK.
            code.setText("1ru"); //$NON-NLS-1$
            errors[0] = errorText(dialog);
            okEnabled[0] = ok.isEnabled();
            code.setText("ru"); //$NON-NLS-1$
            errors[1] = errorText(dialog);
            okEnabled[1] = ok.isEnabled();
            dialog.close();
        });
        add.notifyListeners(SWT.Selection, new Event());

        assertNotNull(errors[0]);
        assertTrue(errors[0].contains("language code")); //$NON-NLS-1$
        assertFalse(okEnabled[0]);
        assertTrue(okEnabled[1]);
    }

    private static String errorText(Shell dialog)
    {
        // The message is taken to be the first read-only text with content. When no message shows,
        // the result is null.
        return controls(dialog).stream()
            .filter(c -> c instanceof Text && (c.getStyle() & SWT.READ_ONLY) != 0)
            .map(c -> ((Text)c).getText()).filter(t -> !t.isEmpty()).findFirst().orElse(null);
    }

    static List<Control> controls(Composite parent)
    {
        // Depth-first, with each parent before its children, in getChildren order. Lookups such as
        // skip(1) rely on this order.
        List<Control> result = new ArrayList<>();
        for (Control child : parent.getChildren())
        {
            result.add(child);
            if (child instanceof Composite)
            {
                result.addAll(controls((Composite)child));
            }
        }
        return result;
    }
}
