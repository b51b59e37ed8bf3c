/*
 * Builds a hideable error bar with an icon, a message label, a details button and a preferences
 * button, laid out in a wrapping row. createComponent has to run before showError, hide or
 * isErrorVisible, since they use the composite and label it creates. showError fills the label and
 * prepares an ErrorDialog holding the detail text and exception, which the details button opens.
 * The settings button opens the preference page given at construction.
 */
package com.e1c.langtool.internal.ui.common.tools;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class ErrorComponent implements IErrorComponent {

    private Composite top;
    private Label errorMsgLabel;
    private Button detailsButton;

    private ErrorDialog errorDialog;
    private final String preferencePageId;
    private final String pluginId;

    /**
     * Requires the composite's layout data to be a GridData. Setting exclude while hiding the
     * composite makes the parent grid give it no space once the parent is laid out again.
     */
    public static void setExclusion(Composite composite, boolean state) {
        GridData gridData = (GridData) composite.getLayoutData();
        gridData.exclude = state;
        composite.setLayoutData(gridData);
        composite.setVisible(!state);
    }

    public ErrorComponent(
            String pluginId,
            String preferencePageId) {
        this.pluginId = pluginId;
        this.preferencePageId = preferencePageId;
    }

    @Override
    public void createComponent(Composite parent){
        top = new Composite(parent, SWT.NONE);
        RowLayout rowLayout = new RowLayout();
        rowLayout.wrap = true;
        rowLayout.pack = true;
        rowLayout.justify = false;
        rowLayout.type = SWT.HORIZONTAL;
        top.setLayout(rowLayout);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        top.setLayoutData(gridData);

        // Icon and message sit in their own non-wrapping row so they stay together while the outer
        // row may wrap the buttons onto a new line.
        Composite errorMessageCompoiste = new Composite(top, SWT.NONE);
        RowLayout errorRowLayout = new RowLayout();
        errorRowLayout.wrap = false;
        errorRowLayout.pack = true;
        errorRowLayout.justify = false;
        errorRowLayout.type = SWT.HORIZONTAL;
        errorMessageCompoiste.setLayout(errorRowLayout);
        createErrorIcon(errorMessageCompoiste);
        createErrorMessage(errorMessageCompoiste);

        createDetailButton(top);
        createSettingsButton(top);
        // The bar starts hidden until the first error is reported.
        hide();
    }

    private void createSettingsButton(Composite top) {
        Button openProtpertiesButton = new Button(top, SWT.NONE);
        openProtpertiesButton.setText(Messages.ErrorComponent_SettingButton);
        openProtpertiesButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Passing null for the displayed page ids leaves the dialog's pages unfiltered;
                // the selected page id comes from the constructor.
                PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(top.getShell(), preferencePageId, null, null);
                dialog.open();
            }
        });
    }

    @Override
    public void showError(String msg, String detail, Throwable exc) {
        // The detail string becomes the status message inside the dialog, while msg is both the
        // short text in the bar and the dialog's header message.
        IStatus status = new Status(IStatus.ERROR, pluginId, detail, exc);

        errorMsgLabel.setText(msg);
        errorDialog = new ErrorDialog(top.getShell(), Messages.ErrorComponent_ErrorDialogTitle, msg, status, IStatus.ERROR);
        top.setVisible(true);
        // Lays out again so the label resizes to fit the new message.
        top.layout(true);
    }

    @Override
    public void hide() {
        // Only toggles visibility; the bar still occupies grid space unless it is excluded with
        // setExclusion.
        top.setVisible(false);
    }

    @Override
    public boolean isErrorVisible(){
        // Reports the bar's own visibility flag, regardless of whether its parents are shown.
        return top.getVisible();
    }

    protected void createErrorIcon(Composite top){
        Label errorIcon = new Label(top, SWT.NONE);
        errorIcon.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK));
    }

    protected void createErrorMessage(Composite top) {
        errorMsgLabel = new Label(top, SWT.NONE);
    }

    protected void createDetailButton(Composite top) {
        detailsButton = new Button(top, SWT.NONE);
        detailsButton.setText(Messages.ErrorComponent_DetailButton);
        detailsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                errorDialog.open();
            }
        });
    }
}
