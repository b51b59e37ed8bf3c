/*
 * Builds one editor row for a single storage: a label with the storage's presentation, marked when
 * read-only, above a text viewer with undo, the theme font and an error decoration. refresh loads
 * the storage's translation into the document and records it as the baseline that isDirty compares
 * against, while getTextValue reads the current document. Each text change re-runs the given input
 * validator asynchronously and shows or hides the error icon with its message.
 */
package com.e1c.langtool.ui.storage;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IEditingContext;
import com.e1c.langtool.storage.model.StorageSettings;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class StorageEntryComposite extends Composite {

	private ITextViewer textViewer;

	private final IEditingContext editingContext;

	private final ContextTranslationKey contextKey;

	private final TranslateLanguage language;

	private final StorageSettings settings;

	private IUndoManager undoManager;

	private final IInputValidator validator;

	private Label txtLabel;

	/**
	 * Document text as last loaded by refresh; it stays null until the first refresh task has run.
	 */
	private String textBeforeUpdate;

	public StorageEntryComposite(Composite parent, IEditingContext editingContext, final StorageSettings settings,
			final ContextTranslationKey contextKey, final TranslateLanguage language, final IInputValidator validator) {
		super(parent, SWT.NONE);
		this.editingContext = editingContext;
		this.settings = settings;
		this.contextKey = contextKey;
		this.language = language;
		this.validator = validator;
		createLabelRow();
		createTextFieldRow();

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);

		gd.minimumHeight = 30;
		setLayoutData(gd);
	}

	@Override
	public boolean setFocus() {
		// A dialog closed with the focus in the text disposes the text first, then moves the
		// focus here; the viewer has no widget by then.
		StyledText widget = textViewer.getTextWidget();
		return widget != null && widget.setFocus();
	}

    public void refresh() {
        // The translation is read at call time, but the document is updated only later on the UI
        // thread, so isDirty sees the new baseline only after that task runs.
        String value = this.editingContext.getTranslation(settings.getStorageId(), contextKey, this.language);
        textViewer.getTextWidget().getDisplay().asyncExec(() -> {
            if (value == null) {
                textViewer.getDocument().set(""); //$NON-NLS-1$
            } else {
                textViewer.getDocument().set(value);
            }
            // This is the baseline isDirty compares against, so it is set together with the
            // document text (empty for a missing translation).
            this.textBeforeUpdate = textViewer.getDocument().get();
        });
    }

	private void createTextFieldRow() {
		// Wrap and both scrollbars are always set; the line mode comes from the key's feature
		// settings, and read-only storages add SWT.READ_ONLY as well as being made non-editable
		// below.
		int styles = SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.WRAP;
		boolean isMultiLine = this.contextKey.getFeatureSettings().isMultiLine();
		if (isMultiLine) {
			styles |= SWT.MULTI;
		} else {
			styles |= SWT.SINGLE;
		}
		if (this.settings.isReadOnly()) {
			styles |= SWT.READ_ONLY;
		}

		textViewer = new TextViewer(this, styles);
		textViewer.setDocument(new Document());
		textViewer.getDocument().set(""); //$NON-NLS-1$

		// The undo manager keeps up to 20 levels and is connected to the viewer by
		// activatePlugins, which therefore runs after setUndoManager.
		undoManager = new TextViewerUndoManager(20);
		textViewer.setUndoManager(undoManager);
		textViewer.activatePlugins();
        textViewer.setEditable(!this.settings.isReadOnly());

        StyledText textBox = textViewer.getTextWidget();
        textBox.setOrientation(getOrientation(this.language.getLanguageCode()));

        FontRegistry fontRegistry = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry();
        // The font comes from the theme registry under this definition id; when the theme defines
        // none, the widget keeps its default font.
        Font font = fontRegistry.get("com.e1c.langtool.ui.editor.preferences.fontDefinition"); //$NON-NLS-1$
        if (font != null) {
            textBox.setFont(font);
        }

		GridData gridData = new GridData();
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;

		// Multi-line fields get a larger minimum height, 40 against 10 pixels for a single line.
		if (isMultiLine) {
			gridData.minimumHeight = 40;
		} else {
			gridData.minimumHeight = 10;
		}
		textBox.setLayoutData(gridData);

		FieldDecorationRegistry decRegistry = FieldDecorationRegistry.getDefault();
		FieldDecoration errorField = decRegistry.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);

		final ControlDecoration decoration = new ControlDecoration(textBox, SWT.LEFT | SWT.TOP);
		decoration.setImage(errorField.getImage());
		// Indenting the text by the widest decoration leaves room for the error icon drawn at its
		// top-left.
		gridData.horizontalIndent = decRegistry.getMaximumDecorationWidth();
		decoration.hide();
		// Validation runs in a later UI task, after the modification completes; empty text skips
		// the validator and always hides the icon, and a null or empty message from it hides the
		// icon too.
		textBox.addModifyListener(event -> textBox.getDisplay().asyncExec(() -> {
			String value = getTextValue();
			String errorMessage = null;
			if (StringUtils.isNotEmpty(value) && StringUtils.isNotEmpty(errorMessage = validator.isValid(value))) {
				decoration.setDescriptionText(errorMessage);
				decoration.showHoverText(errorMessage);
				decoration.show();
			} else {
				decoration.setDescriptionText(""); //$NON-NLS-1$
				decoration.showHoverText(""); //$NON-NLS-1$
				decoration.hide();
			}
		}));
	}

	private void createLabelRow() {
		// Header row holding only the storage label; read-only storages show the presentation
		// through the read_only message pattern.
		final Composite composite = new Composite(this, SWT.NONE);

		final int numColumns = 6;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = numColumns;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		txtLabel = new Label(composite, SWT.NONE);
		String text = settings.getPresentation();
		if (settings.isReadOnly()) {
			text = MessageFormat.format(Messages.StorageEntryComposite_N__read_only, settings.getPresentation());
		}
		txtLabel.setText(text);
	}

	/**
	 * Returns left-to-right for every language code; the code is not consulted.
	 */
	private static int getOrientation(String languageCode) {
		return SWT.LEFT_TO_RIGHT;
	}

	public boolean isDirty() {
		// Read-only rows are never dirty, so okPressed never writes to them.
		if (this.settings.isReadOnly()) {
			return false;
		}
		if (textViewer != null) {
			String result = textViewer.getDocument().get();
			// Compares against the baseline set by refresh: after loading 'abc', editing to 'abd'
			// gives true, and editing back to 'abc' gives false.
			return !result.equals(textBeforeUpdate);
		}
		return false;
	}

	public String getTextValue() {
		// Gives an empty string when no viewer exists, so callers never get null.
		if (textViewer != null) {
            return textViewer.getDocument().get();
        } else {
			return ""; //$NON-NLS-1$
		}
	}
}
