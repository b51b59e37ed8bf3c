/*
 * Text field that keeps its height between configurable bounds, shows a gray hint in place of
 * empty content, and carries a JFace error icon with hover text. The emptyText flag is updated by
 * setText, setMessage and a key listener. On focus changes it decides whether the hint is swapped
 * in or out of the real content and which foreground color applies. Any modification hides the
 * error icon, so showError has to be called after the text is set.
 */
package com.e1c.langtool.internal.ui.common.tools;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Extension of {@link Text} with min/max height values and error message
 * functionality.<br>
 * <br>
 * Extended features:
 * <ul>
 * <li>Max Height value - {@link #setMaxHeight(int)}</li>
 * <li>Min height value - {@link #setMinHeight(int)}</li>
 * <li>Text hint - {@link #setMessage(String)}</li>
 * <li>Error message form - {@link #showError()} &
 * {@link #hideError()}</li>
 * </ul>
 *
 */
public class CustomText extends Text {

    /**
     * Selects the foreground color: black for user content, dark gray for the hint.
     */
    private static enum TextFontType {
        ACTIVE, NON_ACTIVE
    }

    public static final int DEFAULT_MAX_HEIGHT = 80;
    public static final int DEFAULT_MIN_HEIGHT = 26;
    private int maxHeight = DEFAULT_MAX_HEIGHT;
    private int minHeight = DEFAULT_MIN_HEIGHT;

    private ControlDecoration errorDecorator;
    private boolean emptyText = true;

    public CustomText(Composite parent, int style, int errorDectorationPos, String errorMsg) {
        super(parent, style);
        initErrorDecorator(errorDectorationPos, errorMsg);
        initMessageHandler();
    }

    public CustomText(Composite parent, int style, String errorMsg) {
        this(parent, style, SWT.LEFT | SWT.TOP, errorMsg);
    }

    /**
     * Ignored unless the value is non-negative and strictly above the current minimum, so raising
     * both bounds requires setting the maximum first.
     */
    public void setMaxHeight(int height) {
        if (height >= 0 && height > minHeight) {
            maxHeight = height;
        }
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Ignored unless the value is non-negative and strictly below the current maximum; with the
     * defaults, setMinHeight(80) is rejected while 79 is accepted.
     */
    public void setMinHeight(int height) {
        if (height >= 0 && height < maxHeight) {
            minHeight = height;
        }
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void showError() {
        errorDecorator.show();
        errorDecorator.showHoverText(errorDecorator.getDescriptionText());
    }

    public void hideError() {
        errorDecorator.hide();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        Point preferredSize = super.computeSize(wHint, hHint, changed);
        int height = Math.max(preferredSize.y, minHeight);
        return new Point(preferredSize.x, Math.min(height, maxHeight));
    }

    /**
     * The empty override lets SWT accept this subclass of Text, which it would otherwise reject.
     */
    @Override
    protected void checkSubclass() {
    }

    @Override
    public void setText(String string) {
        // The argument must not be null. An empty string puts the hint message itself into the
        // widget as gray content, so getText then returns the hint rather than an empty string.
        if (!string.isEmpty()) {
            emptyText = false;
            setTextFont(TextFontType.ACTIVE);
            super.setText(string);
        } else {
            emptyText = true;
            setTextFont(TextFontType.NON_ACTIVE);
            super.setText(getMessage());
        }
    }

    @Override
    public void setMessage(String message) {
        super.setMessage(message);
        emptyText = true;
        setTextFont(TextFontType.NON_ACTIVE);
        super.setText(message);
    }

    private void initErrorDecorator(int position, String errorMsg){
        errorDecorator = new ControlDecoration(this, position);
        FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
        Image errorIcon = fieldDecoration.getImage();
        errorDecorator.setImage(errorIcon);
        errorDecorator.setDescriptionText(errorMsg);
        errorDecorator.hide();

        // Fires on every content change, including the hint swaps done through super.setText.
        this.addModifyListener(event -> CustomText.this.errorDecorator.hide());
    }

    private void initMessageHandler(){
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Recomputed after each key so that focus loss knows whether to restore the hint.
                if (CustomText.this.getText().length() == 0) {
                    emptyText = true;
                } else if (emptyText) {
                    emptyText = false;
                }
            }
        });

        addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                if (emptyText){
                    setTextFont(TextFontType.NON_ACTIVE);
                    CustomText.super.setText(getMessage());
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                // On focus the color turns black and, if the field holds only the hint, the hint
                // is cleared so typing starts from empty content.
                setTextFont(TextFontType.ACTIVE);
                if (emptyText){
                    CustomText.super.setText("");
                }
            }
        });
    }

    private void setTextFont(TextFontType type) {
        if (type == TextFontType.ACTIVE) {
            setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
        } else if (type == TextFontType.NON_ACTIVE) {
            setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        }
    }

}
