/*
 * Wraps plain Runnables as JFace Actions and provides DefaultAction, a concrete Action subclass
 * with public constructors. Callers can then create actions without declaring anonymous
 * subclasses. The class cannot be instantiated.
 */
package com.e1c.langtool.ui.common;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public final class ActionAdapter {

    public static Action fromRunnable(Runnable run) {
        return new Action() {
            @Override
            public void run() {
                run.run();
            }
        };
    }

    /**
     * The style value is handed unchanged to the Action constructor, so the wrapper can be a push,
     * check, radio or drop-down action.
     */
    public static Action fromRunnable(String name, int style, Runnable run) {
        return new Action(name, style) {
            @Override
            public void run() {
                run.run();
            }
        };
    }

    public static class DefaultAction extends Action {

        public DefaultAction() {
            super();
        }

        public DefaultAction(String name, ImageDescriptor image) {
            super(name, image);
        }

        public DefaultAction(String text, int style) {
            super(text, style);
        }

        public DefaultAction(String text) {
            super(text);
        }
    }

    /**
     * Throwing blocks instantiation even through reflection, not only through the private
     * modifier.
     */
    private ActionAdapter() {
        // utility class
        throw new IllegalStateException("Utility class");
    }
}
