package com.e1c.langtool.internal.ui.common.tools;

import org.eclipse.swt.widgets.Composite;

/**
 * Interface of component that show errors with precreated structure. The
 * message always contains with following elements:
 * <ul>
 * <li>Error message</li>
 * <li>Button for details error dialog</li>
 * <li>Button for open preferences</li>
 * </ul>
 *
 * <h1>Interface principles</h1>
 * <ul>
 * <li>Must be constructed</li>
 * <li>Must be placed with GridLayout, GridData must contain exclude parameter.
 * {@link #createComponent(Composite)} create message form</li>
 * <li>Dynamic layout should be relayout</li>
 * <li>Use {@link ErrorComponent#setExclusion(Composite, boolean)}
 * to change GridData visible status</li>
 * </ul>
 *
 */
public interface IErrorComponent {

    /**
     * Must be called before the other methods, since it creates the controls they use.
     */
    public void createComponent(Composite parent);

    /**
     * msg appears in the row and as the dialog message; detail and exc appear in the details
     * dialog.
     */
    public void showError(String msg, String detail, Throwable exc);

    public void hide();

    public boolean isErrorVisible();
}
