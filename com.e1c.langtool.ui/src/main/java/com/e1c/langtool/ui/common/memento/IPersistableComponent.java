package com.e1c.langtool.ui.common.memento;

import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * Contract for components that restore their state from dialog settings and save it back.
 */
public interface IPersistableComponent {
    void initState(IDialogSettings settings);
    void saveState(IDialogSettings settings);
}
