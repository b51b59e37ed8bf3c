/*
 * A text cell editor that marks invalid input. When validation fails, the text turns red and a red
 * tooltip under the field shows the error. When the value is valid again, the normal colour
 * returns and the tooltip is hidden. The tooltip is created on the first failure and deactivated
 * on dispose.
 */
package com.e1c.langtool.internal.ui.view;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class FeatureValueTextCellEditor extends TextCellEditor
{
	private DefaultToolTip errorToolTip;

	public FeatureValueTextCellEditor(Composite parent)
	{
		super(parent);
	}

	public FeatureValueTextCellEditor(Composite parent, int style)
	{
		super(parent, style);
	}

	@Override
	protected boolean isCorrect(Object value)
	{
		if (super.isCorrect(value))
		{
			// Checking the field first avoids creating a tooltip only to hide it.
			if (errorToolTip != null)
			{
				getErrorToolTip().hide();
			}
			text.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			// After a passing check the error message holds the validator's null result, so this
			// clears the plain tooltip.
			text.setToolTipText(getErrorMessage());
			return true;
		}
		
		text.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		getErrorToolTip().setText(getErrorMessage());
		// The tooltip is anchored at the field's bottom-left corner, so the message appears just
		// below the text.
		getErrorToolTip().show(new Point(0, text.getBounds().height));

		return false;
	}

	private DefaultToolTip getErrorToolTip()
	{
		if (errorToolTip == null)
		{
			// RECREATE rebuilds the tooltip's content on each show, so updated text is used.
			// Manual activation means the tooltip appears only through show(), not on hover.
			errorToolTip = new DefaultToolTip(getControl(), ToolTip.RECREATE, true);
			errorToolTip.activate();
			errorToolTip.setForegroundColor(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		}
		return errorToolTip;
	}

	@Override
	public void dispose()
	{
		if (errorToolTip != null)
		{
			errorToolTip.hide();
			errorToolTip.deactivate();
		}

		super.dispose();
	}
}
