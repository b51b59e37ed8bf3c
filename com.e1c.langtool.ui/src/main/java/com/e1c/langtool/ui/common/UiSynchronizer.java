/*
 * Runs work on the SWT UI thread, either through the display owning a given widget or through the
 * current or default display. The widget-based variants silently drop the runnable when the widget
 * is already disposed. Background code can therefore post updates without checking disposal
 * itself.
 */
package com.e1c.langtool.ui.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public class UiSynchronizer {

    public static void asyncExec(Widget contextWidget, Runnable runnable) {
        Display display = getDisplay(contextWidget);
        if (display != null) {
            display.asyncExec(runnable);
        }
    }

    public static void syncExec(Widget contextWidget, Runnable runnable) {
        Display display = getDisplay(contextWidget);
        if (display != null) {
            display.syncExec(runnable);
        }
    }

    public static void defaultSyncExec(Runnable runnable) {
        Display display = Display.getCurrent();
        // Off the UI thread getCurrent returns null, so the default display is used instead;
        // getDefault creates one if none exists yet.
        if (display == null) {
            display = Display.getDefault();
        }
        // syncExec blocks the caller until the runnable has finished on the UI thread, unlike
        // asyncExec below.
        display.syncExec(runnable);
    }

    public static void defaultAsyncExec(Runnable runnable) {
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }
        display.asyncExec(runnable);
    }

    private static Display getDisplay(Widget widget) {
        Display result = null;
        // The isDisposed check handles the common case. The catch covers disposal that happens
        // between the check and getDisplay.
        if (!widget.isDisposed()) {
            try {
                result = widget.getDisplay();
            } catch (SWTException exception) {
                handleException(exception);
            }
        }
        return result;
    }

    private static void handleException(SWTException exception) {
        // Only a widget-disposed error is swallowed, which leaves the result null. Any other SWT
        // error code is rethrown.
        if (exception.code != SWT.ERROR_WIDGET_DISPOSED) {
            throw exception;
        }
    }

}
