/*
 * Turns workbench page part events into no-argument callbacks on the view itself. Subclasses
 * override only the callbacks they need. The page listener is registered in createPartControl and
 * removed in dispose, so a subclass that overrides createPartControl must call super or it
 * receives no callbacks. Every event also passes through a filter that compares the referenced
 * part with this instance, so events for other views and editors on the same page are ignored.
 */
package com.e1c.langtool.ui.common;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

public abstract class ManagedViewPart extends ViewPart {

    private final IPartListener2 partListener = new IPartListener2() {

        // getPart(false) does not create or restore a part that is not yet instantiated. A null
        // result simply fails the identity check.
        private void safeRun(IWorkbenchPartReference partRef, Runnable runnable) {
            if (partRef.getPart(false) == ManagedViewPart.this) {
                runnable.run();
            }
        }

        @Override
        public void partActivated(IWorkbenchPartReference partRef) {
            safeRun(partRef, ManagedViewPart.this::activated);
        }

        @Override
        public void partBroughtToTop(IWorkbenchPartReference partRef) {
            safeRun(partRef, ManagedViewPart.this::broughtToTop);
        }

        @Override
        public void partClosed(IWorkbenchPartReference partRef) {
            safeRun(partRef, ManagedViewPart.this::closed);
        }

        @Override
        public void partDeactivated(IWorkbenchPartReference partRef) {
            safeRun(partRef, ManagedViewPart.this::deactivated);
        }

        @Override
        public void partOpened(IWorkbenchPartReference partRef) {
            safeRun(partRef, ManagedViewPart.this::opened);
        }

        @Override
        public void partHidden(IWorkbenchPartReference partRef) {
            safeRun(partRef, ManagedViewPart.this::hidden);
        }

        @Override
        public void partVisible(IWorkbenchPartReference partRef) {
            safeRun(partRef, ManagedViewPart.this::visible);
        }

        @Override
        public void partInputChanged(IWorkbenchPartReference partRef) {
            // do nothing
        }

    };

    /**
     * All seven callbacks default to empty bodies, so a subclass overrides only the events it
     * cares about.
     */
    public void broughtToTop() {
        // callback method
    }

    public void hidden() {
        // callback method
    }

    public void visible() {
        // callback method
    }

    public void opened() {
        // callback method
    }

    public void closed() {
        // callback method
    }

    public void activated() {
        // callback method
    }

    public void deactivated() {
        // callback method
    }

    @Override
    public void createPartControl(Composite parent) {
        // Subclasses overriding this must call super, because the listener is only registered
        // here.
        getSite().getPage().addPartListener(partListener);
    }

    @Override
    public void dispose() {
        // The listener is removed before super.dispose, while the site and page are still
        // reachable, so no callback reaches a disposed view.
        getSite().getPage().removePartListener(partListener);
        super.dispose();
    }
}
