/*
 * Check-box action that shows the workbench pin image, label, tooltip and help context for the
 * translation view, and adds no run behaviour of its own.
 */
package com.e1c.langtool.internal.ui.view;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchImages;

public class PinTranslationViewAction extends Action
{

	public PinTranslationViewAction()
	{
		super(Messages.PinTranslationViewAction_PinTranslationViewAction_title, AS_CHECK_BOX);

		// The id appends the creation time in milliseconds to the class name, so instances created
		// at different moments get different ids.
		this.setId(PinTranslationViewAction.class.getName() + '#' + Long.toString(System.currentTimeMillis()));
		this.setToolTipText(Messages.PinTranslationViewAction_PinTranslationViewAction_ToolTip);
		this.setImageDescriptor(WorkbenchImages.getImageDescriptor("IMG_ETOOL_PIN_EDITOR"));
		this.setDisabledImageDescriptor(WorkbenchImages.getImageDescriptor("IMG_ETOOL_PIN_EDITOR_DISABLED"));

		PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "com.e1c.langtool.ui.translations_pin_action_context");
	}
}
