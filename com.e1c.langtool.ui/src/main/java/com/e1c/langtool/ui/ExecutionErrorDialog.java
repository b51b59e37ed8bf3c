/*
 * Shows an error message with an OK button and, when an exception is given, a Details button that
 * expands or collapses a read-only pane holding that exception's stack trace. Either static
 * openError builds the dialog and returns the code from open(). The constructor picks the initial
 * expanded state; initializeBounds applies it once the shell has its first size. toggleDetailsArea
 * disposes and rebuilds the pane, then changes the shell's height while keeping its width.
 */
package com.e1c.langtool.ui;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ExecutionErrorDialog extends MessageDialog {

    private Control details;
    private Button detailsButton;
    private Throwable exception;
    /**
     * Whether the Details pane starts expanded; the constructor sets it from isInitiallyOpened,
     * and setInitiallyOpened can change it before the dialog is opened.
     */
    private boolean initiallyOpened;

    /**
     * Only the status message and exception are passed on; the severity and any child statuses are
     * not shown.
     */
    public static int openError(Shell parentShell, IStatus status) {
        ExecutionErrorDialog dialog = new ExecutionErrorDialog(parentShell, status);
        return dialog.open();
    }

    public static int openError(Shell parentShell, String message, Throwable exception) {
        ExecutionErrorDialog dialog = new ExecutionErrorDialog(parentShell, message, exception);
        return dialog.open();
    }

    public ExecutionErrorDialog(Shell parentShell, IStatus status) {
        this(parentShell, status.getMessage(), status.getException());
    }

    public ExecutionErrorDialog(Shell parentShell, String message, Throwable exception) {
        // Only the OK label is passed here; the buttons that actually appear are built in
        // createButtonsForButtonBar.
        super(parentShell, Messages.ExecutionErrorDialog_Error, null, message, ERROR,
                new String[] { IDialogConstants.OK_LABEL }, 0);

        int shellStyle = getShellStyle();
        setShellStyle(shellStyle | SWT.RESIZE);
        this.exception = exception;
        // The base hook returns false, so the pane starts collapsed unless a subclass override or
        // setInitiallyOpened asks otherwise.
        this.initiallyOpened = isInitiallyOpened(exception);
    }

    public void setInitiallyOpened(boolean initiallyOpened) {
        this.initiallyOpened = initiallyOpened;
    }

    @Override
    protected void buttonPressed(int id) {
        // The Details id toggles the pane and keeps the dialog open; any other id goes to
        // MessageDialog, which records it as the return code and closes.
        if (id == IDialogConstants.DETAILS_ID) {
            toggleDetailsArea();
        } else {
            super.buttonPressed(id);
        }
    }

    @Override
    protected void initializeBounds() {
        // Runs after the shell has its initial size, so expanding here grows an already-sized
        // shell.
        super.initializeBounds();
        // Without an exception there is no Details button and nothing to show.
        if (initiallyOpened && detailsButton != null) {
            toggleDetailsArea();
        }
    }

    /**
     * OK is the default button; without an exception detailsButton stays null, which
     * initializeBounds checks.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);

        if (this.exception != null) {
            detailsButton = createButton(parent, IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL,
                    false);
        }
    }

    /**
     * span(2, 1) makes the pane cover two columns of the parent grid, and the 300 by 200 hint sets
     * its preferred size before it grabs extra space.
     */
    protected Control createDetailsArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(composite);

        StyledText stackTrace = new StyledText(composite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        stackTrace.setEditable(false);
        stackTrace.setText(getMessage(this.exception));
        GridDataFactory.fillDefaults().grab(true, true).hint(300, 200).applyTo(stackTrace);

        return composite;
    }

    /**
     * The pane is disposed rather than hidden, so each expand rebuilds it and recomputes the trace
     * text. The width is kept and only the height follows computeSize: a 500 by 180 shell stays
     * 500 wide and takes whatever height the new contents need.
     */
    private void toggleDetailsArea() {
        Point windowSize = getShell().getSize();

        if (details != null) {
            details.dispose();
            details = null;
            detailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);
        } else {
            details = createDetailsArea((Composite) getContents());
            detailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
        }

        Point newSize;
        newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        getShell().setSize(new Point(windowSize.x, newSize.y));
    }

    /**
     * Gives the printStackTrace output, causes included, or an empty string when there is no
     * exception.
     */
    protected String getMessage(Throwable exception) {
        if (exception == null) {
            return ""; //$NON-NLS-1$
        }

        StringWriter writer = new StringWriter();
        exception.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Recursive, with one extra tab per level and the prefix on the parent line too: a
     * multi-status "A" with children "B" and "C", called with prefix "", gives "A", a line
     * separator, a tab and "B", a line separator, then a tab and "C".
     */
    protected String toString(IStatus status, String prefix) {
        StringBuilder result = new StringBuilder();
        result.append(prefix);
        result.append(status.getMessage());
        if (status.isMultiStatus()) {
            result.append(System.lineSeparator());
            result.append(Arrays.stream(status.getChildren()).map(i -> toString(i, prefix + "\t")) //$NON-NLS-1$
                    .collect(Collectors.joining(System.lineSeparator())));
            return result.toString();
        } else {
            return result.toString();
        }
    }

    /**
     * Subclasses can override this to expand the pane for chosen exceptions.
     */
    protected boolean isInitiallyOpened(Throwable exception) {
        return false;
    }
}
