/*
 * Search field that debounces typing. Every modification cancels the pending timer and schedules a
 * new task with a snapshot of the text. When the delay passes with no further edits, the task
 * fires a SearchTextModifyEvent to the registered listeners, but only if the text differs from the
 * last string it fired, and it records that string in history. The listeners run on the Timer's
 * background thread, not on the SWT UI thread. Disposing the text field cancels any pending timer.
 */
package com.e1c.langtool.ui;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SearchText extends Composite {

    /**
     * In milliseconds, as Timer.schedule expects, so one second of quiet typing before a search
     * fires.
     */
    private static final int SEARCH_TEXT_KEYPRESS_DELAY = 1000;
    private int modifyDelay;

    private Text text;
    /**
     * Each distinct string that has been fired, in first-fired order; duplicates are skipped and
     * nothing is removed.
     */
    private List<String> history = new ArrayList<>();
    private ListenerList<SearchModifyListener> postSearchModifyListeners = new ListenerList<>();
    private TimeredModifyListener listener = new TimeredModifyListener();

    public SearchText(Composite parent) {
        this(parent, SWT.BORDER);
    }

    /**
     * Of the given style, only READ_ONLY and FLAT are copied onto the text field; the composite
     * itself is always created with SWT.NONE.
     */
    public SearchText(Composite parent, int style) {
        super(parent, SWT.NONE);

        setLayout(new GridLayout(2, false));
        Font font = parent.getFont();
        int textStyle = SWT.SINGLE | SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH;
        if ((style & SWT.READ_ONLY) != 0) {
            textStyle |= SWT.READ_ONLY;
        }
        if ((style & SWT.FLAT) != 0) {
            textStyle |= SWT.FLAT;
        }
        text = new Text(this, textStyle);
        text.setFont(font);
        text.setMessage(Messages.SearchText_Message);
        text.setToolTipText(Messages.SearchText_Tooltip);

        setModifyDelay(SEARCH_TEXT_KEYPRESS_DELAY);
        text.addModifyListener(listener);
        // A pending search ends with the field, and its timer thread with it.
        text.addDisposeListener(e -> {
            if (listener.searchDelayTimer != null) {
                listener.searchDelayTimer.cancel();
            }
        });
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    public Text getTextControl() {
        return text;
    }

    public int getModifyDelay() {
        return modifyDelay;
    }

    public void addPostSearchModifyListener(SearchModifyListener listener) {
        postSearchModifyListeners.add(listener);
    }

    public void removePostSearchModifyListener(SearchModifyListener listener) {
        postSearchModifyListeners.remove(listener);
    }

    public void setModifyDelay(int modifyDelay) {
        this.modifyDelay = modifyDelay;
    }

    /**
     * SafeRunner handles an exception from one listener, so the remaining listeners are still
     * called.
     */
    protected void fireSearchModify(SearchTextModifyEvent e) {
        for (SearchModifyListener l : postSearchModifyListeners) {
            SafeRunner.run(new ISafeRunnable() {
                @Override
                public void run() throws Exception {
                    l.modifyText(e);
                }
            });
        }
    }

    /**
     * Debounces edits: only the last edit within the delay window produces an event.
     */
    private class TimeredModifyListener implements ModifyListener {
        private Timer searchDelayTimer;
        private String currentSearchString = ""; //$NON-NLS-1$

        @Override
        public void modifyText(ModifyEvent e) {
            // Cancelling discards the earlier task and ends that timer's thread.
            if (searchDelayTimer != null) {
                searchDelayTimer.cancel();
            }
            searchDelayTimer = new Timer();
            searchDelayTimer.schedule(new TimerTask() {
                private String text;
                {
                    this.text = SearchText.this.text.getText();
                }

                @Override
                public void run() {
                    // Starts from "", so clearing an already empty field fires nothing. Typing
                    // "ab" and then deleting back to "a" within the delay fires once, with "a".
                    // Typing back to the string fired last fires nothing.
                    if (currentSearchString != null && !currentSearchString.equals(this.text)) {
                        currentSearchString = this.text;
                        SearchTextModifyEvent e = new SearchTextModifyEvent(SearchText.this.text, this.text);
                        fireSearchModify(e);
                        if (!history.contains(this.text)) {
                            history.add(this.text);
                        }
                    }
                }
            }, SearchText.this.modifyDelay);
        }
    }

    /**
     * Its source is the Text widget, and getText returns the snapshot taken when the edit was
     * scheduled.
     */
    public class SearchTextModifyEvent extends EventObject {
        private static final long serialVersionUID = -2861867376159544744L;
        private final String text;

        public SearchTextModifyEvent(Object source, String value) {
            super(source);
            this.text = value;
        }

        public String getText() {
            return this.text;
        }
    }

    public interface SearchModifyListener extends EventListener {
        public void modifyText(SearchTextModifyEvent e);
    }
}
