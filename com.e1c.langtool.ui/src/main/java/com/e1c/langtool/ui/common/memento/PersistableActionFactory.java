/*
 * Saves and restores the checked state of a JFace action in dialog settings. The setting is keyed
 * by the id taken from the action's PersistantAction annotation. The factory only creates the
 * wrapper; values are read and written when a caller invokes initState or saveState.
 */
package com.e1c.langtool.ui.common.memento;

import com.e1c.langtool.ui.common.memento.annotation.PersistantAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogSettings;

public class PersistableActionFactory implements IPersistableComponentFactory<PersistantAction, IAction> {

    public static class ActionPersistableComponent implements IPersistableComponent {

        public static final String CHECKED_KEY = "checked";

        private final String id;
        private final IAction component;

        public ActionPersistableComponent(IAction action, String id) {
            this.id = id;
            this.component = action;
        }

        @Override
        public void saveState(IDialogSettings settings) {
            // With annotation id "filter", the value is stored under "filter_checked".
            settings.put(getCheckedKey(), component.isChecked());
        }

        @Override
        public void initState(IDialogSettings settings) {
            // getBoolean yields false for a missing key, so on a first run with no saved settings
            // the action is unchecked.
            component.setChecked(settings.getBoolean(getCheckedKey()));
        }

        private String getCheckedKey() {
            return id + '_' + CHECKED_KEY;
        }
    }

    @Override
    public IPersistableComponent create(PersistantAction annotation, IAction component) {
        return new ActionPersistableComponent(component, annotation.id());
    }
}
