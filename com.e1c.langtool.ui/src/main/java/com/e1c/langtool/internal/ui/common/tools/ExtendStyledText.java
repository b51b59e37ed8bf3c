/*
 * Styled text field whose preferred height is capped. It paints a gray hint over empty, unfocused
 * content instead of inserting the hint as text. Errors are signalled with a red one-pixel margin
 * plus a JFace error icon and hover text. showError saves the current margins and margin color
 * before applying the red frame, and hideError restores them, with the isErrorShown flag pairing
 * the two calls. Any modification or loss of focus hides the error.
 */
package com.e1c.langtool.internal.ui.common.tools;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Extension of {@link StyledText} with max height values, margins control and
 * error message functionality.<br>
 * <br>
 * Extended features:
 * <ul>
 * <li>Max Height value - {@link #setMaxHeight(int)}</li>
 * <li>Text hint - {@link #setHintMessage(String)}</li>
 * <li>Error message form - {@link #showError()} & {@link #hideError()}</li>
 * </ul>
 *
 */
public final class ExtendStyledText extends StyledText {

    public static final int DEFAULT_MAX_HEIGHT  = 80;
    private int maxHeight = DEFAULT_MAX_HEIGHT;

    private Color defaultMarginColor;
    /**
     * Fixed-size list of left, top, right and bottom margins, in the order setMargins takes them;
     * the initial values are replaced on the first storeState.
     */
    private final List<Integer> defaultMargins = Arrays.asList(2, 4, 4, 2);
    /**
     * Guards the store and restore pair: without it, a second showError before hideError would
     * save the red margins as the defaults.
     */
    private boolean isErrorShown = false;

    private final Color hintTextColor;
    private String hintMessage = ""; //$NON-NLS-1$

    private ControlDecoration errorDecorator;
    private boolean emptyText = true;

    public ExtendStyledText(
            Composite parent,
            int style,
            int errorDectorationPos,
            String errorMsg) {
        super(parent, style);
        // System color obtained from the display, not created here.
        hintTextColor = getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
        initErrorDecorator(errorDectorationPos, errorMsg);
        initMessageHandler();
        addPaintListener(this::handlePaintEvent);
    }

    public ExtendStyledText(
            Composite parent,
            int style,
            String errorMsg) {
        this(parent, style, SWT.LEFT | SWT.TOP, errorMsg);
    }

    /**
     * Accepts zero and any positive value; negatives are ignored. There is no minimum-height
     * counterpart.
     */
    public void setMaxHeight(int height) {
        if (height >= 0) {
            maxHeight = height;
        }
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void showError() {
        if (!isErrorShown) {
            storeState();
            // A one-pixel margin painted in the margin color forms the red frame around the
            // content.
            setMargins(1, 1, 1, 1);
            setMarginColor(getDisplay().getSystemColor(SWT.COLOR_RED));
            errorDecorator.show();
            errorDecorator.showHoverText(errorDecorator.getDescriptionText());
            isErrorShown = true;
        }
    }

    public void hideError() {
        if (isErrorShown) {
            loadState();
            isErrorShown = false;
        }
        // The icon is hidden even when no error state was recorded.
        errorDecorator.hide();
    }

    public void setHintMessage(String hintMessage) {
        this.hintMessage = hintMessage;
    }

    public String getHintMessage() {
        return hintMessage;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        Point preferredSize = super.computeSize(wHint, hHint, changed);
        return new Point(preferredSize.x, Math.min(preferredSize.y, maxHeight));
    }

    @Override
    protected void checkSubclass() {
    }

    private void initErrorDecorator(int position, String errorMsg){
        errorDecorator = new ControlDecoration(this, position);
        FieldDecoration fieldDecoration = FieldDecorationRegistry
                .getDefault()
                .getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
        Image errorIcon = fieldDecoration.getImage();
        errorDecorator.setImage(errorIcon);
        errorDecorator.setDescriptionText(errorMsg);
        errorDecorator.hide();
        // Every content change clears the error state and restores the saved margins.
        this.addModifyListener(event -> hideError());
    }

    private void initMessageHandler(){
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (ExtendStyledText.this.getText().length() == 0) {
                    emptyText = true;
                } else if (emptyText) {
                    emptyText = false;
                }
            }
        });

        addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                // Redrawing after each focus change repaints the widget so the hint appears or
                // disappears, since the paint listener checks focus.
                hideError();
                redraw();
            }

            @Override
            public void focusGained(FocusEvent e) {
                redraw();
            }
        });
    }

    private void handlePaintEvent(PaintEvent event) {
        // Because the hint is only drawn, getText stays empty while the hint is visible.
        if (getText().isEmpty() && !isFocusControl()) {
            drawHint(event.gc);
        }
    }

    private void drawHint(GC gc) {
        // Drawing at the current margins aligns the hint with where typed text would start; during
        // an error these are the one-pixel margins.
        final int leftMargin = getLeftMargin();
        final int topMargin = getTopMargin();

        gc.setForeground(hintTextColor);
        gc.drawText(hintMessage, leftMargin, topMargin, SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER);
    }

    /**
     * Reads the margins in the same order in which loadState passes them back.
     */
    private synchronized void storeState() {
        defaultMarginColor = getMarginColor();
        defaultMargins.set(0, getLeftMargin());
        defaultMargins.set(1, getTopMargin());
        defaultMargins.set(2, getRightMargin());
        defaultMargins.set(3, getBottomMargin());
    }

    private synchronized void loadState() {
        setMarginColor(defaultMarginColor);
        setMargins(
                defaultMargins.get(0),
                defaultMargins.get(1),
                defaultMargins.get(2),
                defaultMargins.get(3));
    }

}
