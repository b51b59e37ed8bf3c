/*
 * Input dialog whose text field is multi-line, wrapping and vertically scrolled, in a shell that
 * can be resized and maximized. open() does not block, so the caller returns at once while the
 * dialog stays up.
 */
package com.e1c.langtool.ui;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Shell;

public class MultiLineInputDialog extends InputDialog {

    private static final int MINIMUM_TEXT_HEIGHT = 75;

    public MultiLineInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
            IInputValidator validator) {
        super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
        this.setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
        this.setBlockOnOpen(false);
    }

    @Override
    protected int getInputTextStyle() {
        return SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    /**
     * After the base sizing, the field prefers five lines of height and 200 dialog units of width.
     * Its current height is then raised to at least 75 pixels: a 15-pixel line height gives a 75
     * hint, and a 60-pixel field is stretched to 75.
     */
    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 5 * this.getText().getLineHeight();
        data.widthHint = this.convertHorizontalDLUsToPixels(200);
        this.getText().setLayoutData(data);
        Rectangle bounds = this.getText().getBounds();
        this.getText().setBounds(bounds.x, bounds.y, bounds.width, Math.max(MINIMUM_TEXT_HEIGHT, bounds.height));
    }
}
