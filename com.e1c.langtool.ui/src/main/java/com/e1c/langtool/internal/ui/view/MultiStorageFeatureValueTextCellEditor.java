/*
 * Edits a feature value's translation in a tree or table cell through a text field with a "..."
 * button beside it. The button opens a dialog that works across storages. On OK the translation is
 * read back from the editing context for the storage the supplier gives at that moment, then
 * normalized, validated and applied through the usual cell editor events. Focus loss is deferred
 * so that moving from the text to the button does not close the editor. setFeatueValue must be
 * called before the button is pressed, since the dialog and the read-back need that value.
 */
package com.e1c.langtool.internal.ui.view;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IEditingContext;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.ui.TransSharedImages;
import com.e1c.langtool.ui.storage.MultiStorageEditorDialog;

import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class MultiStorageFeatureValueTextCellEditor extends FeatureValueTextCellEditor
{

	private final IEditingContext editingContext;
	private final TranslateLanguage language;
	/**
	 * Read each time the button is pressed, so the dialog and the read-back use the storage that
	 * is current at click time, not the one at construction.
	 */
	private final Supplier<StorageID> currentStorageId;

	private FeatureValue featueValue;

	private @NonNull Button button;

	public MultiStorageFeatureValueTextCellEditor(Composite parent, IEditingContext context, TranslateLanguage language,
			Supplier<StorageID> storageId)
	{
		super(parent);
		this.editingContext = context;
		this.language = language;
		this.currentStorageId = storageId;
	}

	public MultiStorageFeatureValueTextCellEditor(Composite parent, int style, IEditingContext context,
			TranslateLanguage language, Supplier<StorageID> storageId)
	{
		super(parent, style);
		this.editingContext = context;
		this.language = language;
		this.currentStorageId = storageId;
	}

	@Override
	protected Control createControl(Composite parent)
	{
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;

		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(layout);
		composite.setFont(parent.getFont());
		composite.setBackground(parent.getBackground());

		// The inherited text control is built inside the composite and kept in text, while the
		// composite is returned as the editor's control, so the cell's bounds cover both widgets.
		text = (Text) super.createControl(composite);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		button = new Button(composite, SWT.PUSH);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, false, true);
		// Inside a tree or table the button is as wide as a row is high, which makes it square;
		// under any other parent no width hint is set.
		if (parent instanceof Tree)
		{
			layoutData.widthHint = ((Tree) parent).getItemHeight();
		}
		else if (parent instanceof Table)
		{
			layoutData.widthHint = ((Table) parent).getItemHeight();
		}
		button.setLayoutData(layoutData);
		button.setImage(TransSharedImages.getImage("com.e1c.langtool.ui/elcl16/3dots.png")); //$NON-NLS-1$

		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				MultiStorageEditorDialog dialog = MultiStorageEditorDialog.create(composite.getShell(), editingContext,
						getFeatueValue().getContextKey(), language, currentStorageId);

				if (dialog.open() == Window.OK)
				{
					// The result is not taken from the dialog; the stored translation for the
					// current storage is fetched again after OK.
					String value = editingContext.getTranslation(currentStorageId.get(), getFeatueValue(), language);

					// A missing translation leaves the editor open with its old text, and neither
					// apply nor cancel is fired.
					if (value == null)
					{
						return;
					}
					// Line endings are unified before validation, e.g. "a\r\nb" becomes "a\nb".
					value = value.replace("\r\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
					boolean newValidState = isCorrect(value);
					// Only a value that passes isCorrect is marked dirty, set and applied; an
					// invalid one is dropped and the editor stays open.
					if (newValidState)
					{
						markDirty();
						doSetValue(value);
						fireApplyEditorValue();
					}
				}
				else
				{
					fireCancelEditor();
				}
			}
		});

		button.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				// Escape pressed while the button has focus cancels the edit as well.
				if (e.character == SWT.ESC)
				{
					fireCancelEditor();
				}
			}
		});

		return composite;
	}

	@Override
	protected void focusLost()
	{
		// Focus that moves on to the "..." button, or comes back to the text, keeps the editor
		// open, so that a click on the button reaches it. The new focus is known only once this
		// event is over.
		text.getDisplay().asyncExec(() -> {
			// The editor may already be disposed when this runs, so that is checked before the
			// focus test.
			if (!text.isDisposed() && !text.isFocusControl() && !button.isFocusControl())
			{
				MultiStorageFeatureValueTextCellEditor.super.focusLost();
			}
		});
	}

	public FeatureValue getFeatueValue()
	{
		return featueValue;
	}

	public void setFeatueValue(FeatureValue featueValue)
	{
		this.featueValue = featueValue;
	}

}
