/*
 * Base class for a preference page for one translation provider. createContents builds a
 * margin-free column holding the subclass's access-key group and a cache group, then fills the
 * widgets through initializeValues. The cache group shows how many entries the provider's cache
 * holds and has a clear button that asks for confirmation first. Subclasses supply the key
 * widgets, key validation, loading and storing of values, the link listener and the view reload.
 * performOk stores values and, when isApiKeyValueChanged was set, schedules reloadView once and
 * resets the flag.
 */
package com.e1c.langtool.ui.external;

import com.e1c.langtool.external.ServiceUnavailableException;
import com.e1c.langtool.external.TranslationServiceException;
import com.e1c.langtool.external.cache.ITranslationCacheManager;
import com.e1c.langtool.internal.ui.UiPlugin;

import java.text.MessageFormat;
import java.util.Objects;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Abstract preference page for translation options.
 */
public abstract class AbstractTranslationPreferencePage
	extends PreferencePage
	implements IWorkbenchPreferencePage
{

	/**
	 * Used only to read the cache size shown in the cache group; clearCache looks up its own
	 * manager through the plugin injector instead.
	 */
	private final ITranslationCacheManager translateCacheManager;

	/**
	 * Subclasses set this when the key is edited; performOk schedules a reload only while it is
	 * true, then sets it back to false.
	 */
	protected boolean isApiKeyValueChanged;
	/**
	 * Key passed to getCacheByProviderId, so it decides which cache is counted and cleared.
	 */
	private final String providerId;

	/**
	 * Constructs new instance.
	 *
	 * @param translateCacheManager cache manager
	 * @param providerId provider id
	 */
	public AbstractTranslationPreferencePage(ITranslationCacheManager translateCacheManager, String providerId)
	{
		// Rejecting nulls here makes the failure show at construction, not later when the cache
		// group is built or the cache is cleared.
		Objects.requireNonNull(translateCacheManager);
		Objects.requireNonNull(providerId);

		this.translateCacheManager = translateCacheManager;
		this.providerId = providerId;
		this.isApiKeyValueChanged = false;
	}

	/**
	 * Stores values in persistence
	 * Notice: {@link PreferencePage#performOk} not store values
	 */
	@Override
	public boolean performOk()
	{
		// Values are written before super.performOk, because the base implementation persists
		// nothing itself.
		storeValues();

		if (isApiKeyValueChanged)
		{
			// reloadView is queued to run after the current UI event finishes rather than inside
			// the OK handling. Clearing the flag means a later OK with no key edit does not reload
			// again.
			getControl().getDisplay().asyncExec(this::reloadView);
			isApiKeyValueChanged = false;
		}

		return super.performOk();
	};

	/**
	 * Sets default values
	 * Notice: default {@link PreferencePage#performDefaults()} not set values
	 */
	@Override
	protected void performDefaults() {
		// The subclass's initializeValues decides which values the widgets get back.
		initializeValues();
		super.performDefaults();
	};

	/**
	 * Create visual widgets
	 */
	@Override
	protected Control createContents(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));

		createAccessKeyGroup(composite);
		createClearCacheGroup(composite);

		// Runs after both groups are built, so the subclass widgets it fills already exist.
		initializeValues();

		return composite;
	};

	/**
	 * Creates access key widgets
	 *
	 * @param parent parent composite
	 */
	protected abstract void createAccessKeyGroup(Composite parent);

	/**
	 * Create link "Get access key"
	 *
	 * @param parent parent composite
	 */
	protected void createGetAccessKeyLink(Composite parent) {
		// The text comes from the message bundle; what a click does depends entirely on the
		// subclass listener.
		final Link getApiKeyLink = new Link(parent, SWT.NONE);
		getApiKeyLink.setText(Messages.AbstractTranslationPreferencePage_GetApiKeyLink);
		getApiKeyLink.addSelectionListener(createLinkSelectionListener());
	};

	/**
	 * Clears cache
	 */
	protected void clearCache() {
		// If the manager has no cache for providerId, the method does nothing.
		final ITranslationCacheManager translateCacheManager = UiPlugin.getDefault().getInjector().getInstance(ITranslationCacheManager.class);
		final ITranslationCacheManager.ITranslationCache translationCache = translateCacheManager.getCacheByProviderId(providerId);
		if (translationCache != null) {
			translationCache.removeAll();
		}
	};

	/**
	 * Create button 'Clear cache' which clears the cache after confirmation
	 *
	 * @param parent parent composite
	 */
	protected void createClearCacheButton(Composite parent) {
		final Button clearCacheButton = new Button(parent, SWT.NONE);
		// The button is aligned right with a width hint of 80 pixels, and grabs extra space in
		// both directions.
		final GridData gridData = new GridData(SWT.RIGHT, SWT.FILL, true, true);
		gridData.widthHint = 80;
		clearCacheButton.setLayoutData(gridData);
		clearCacheButton.setText(Messages.AbstractPreferencePage_ClearCacheBtn);
		clearCacheButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final String title = Messages.AbstractPreferencePage_ClearCacheMessageDialogTitle;
				final String msg = Messages.AbstractPreferencePage_ClearCacheMessageDialogMsg;
				// The cache is cleared only when the user accepts the dialog; Cancel leaves it
				// untouched.
				if (MessageDialog.openConfirm(getShell(), title, msg)) {
							clearCache();
				}
			}
		});

	};

	/**
	 * Create group with clear cache
	 *
	 * @param parent parent composite
	 */
	protected void createClearCacheGroup(Composite parent) {
		final Group group = new Group(parent, SWT.NONE);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		group.setLayout(gridLayout);
		final GridData data = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(data);
		group.setText(Messages.AbstractPreferencePage_CacheGroupLabel);

		final Label label = new Label(group, SWT.WRAP | SWT.LEFT);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ITranslationCacheManager.ITranslationCache cache = translateCacheManager.getCacheByProviderId(providerId);
		// A provider with no cache shows a count of 0. For example, a cache with 42 entries makes
		// the label read with 42 filled into the message pattern.
		long total = cache != null ? cache.size() : 0;
		label.setText(MessageFormat.format(Messages.AbstractPreferencePage_ClearCacheLabel, total));
		this.createClearCacheButton(group);
	};

	/**
	 * Create button 'Validate key'
	 *
	 * @param parent parent composite
	 */
	protected void createCheckAccessKeyButton(Composite parent) {
		final Button checkKeyBtn = new Button(parent, SWT.NONE);
		checkKeyBtn.setText(Messages.AbstractPreferencePage_ValidateApiKeyButton);
		checkKeyBtn.addSelectionListener(
			new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					// The check is queued on the default display, so the key is read from the
					// widgets and checked later on the UI thread, not inside the click handler.
					Display.getDefault().asyncExec(() -> {
						final boolean isValid;
						try
						{
							isValid = checkAccessKey(getAccessKey());
						}
						catch (ServiceUnavailableException exc)
						{
							// A ServiceUnavailableException shows a fixed message rather than the
							// exception text.
							MessageDialog.openError(
								getShell(),
								Messages.AbstractTranslationPreferencePage_ServiceUnavailableDialogTitle,
								Messages.AbstractTranslationPreferencePage_ServiceUnavailableDialogDetailMsg
							);
							// Returning here matters: isValid is unassigned on this path, so the
							// code after the try must not run.
							return;
						}
						catch (TranslationServiceException exc)
						{
							// Any other service failure shows the exception's own message as the
							// dialog body.
							MessageDialog.openError(
								getShell(),
								Messages.AbstractTranslationPreferencePage_ServiceErrorKeyDialogTitle,
								exc.getMessage());
							return;
						}

						// Valid and invalid keys share one dialog title; the outcome is shown by
						// the dialog kind (information or error) and its message.
						if (isValid)
						{
							MessageDialog.openInformation(
								getShell(),
								Messages.AbstractPreferencePage_ValidateApiKeyDialogTitle,
								Messages.AbstractPreferencePage_ValidateApiKeyDialogMsgForValidValue);
						}
						else
						{
							MessageDialog.openError(
								getShell(),
								Messages.AbstractPreferencePage_ValidateApiKeyDialogTitle,
								Messages.AbstractPreferencePage_ValidateApiKeyDialogMsgForInvalidValue);
						}
					});
				}
			});
	};

	@Override
	protected IPreferenceStore doGetPreferenceStore() {
		return getPreferenceStore();
	};

	/**
	 * Returns access key
	 *
	 * @return access key
	 */
	protected abstract String getAccessKey();

	/**
	 * Check access key for valid
	 *
	 * @param key access key
	 * @return <code>true</code> if key is valid else <code>false</code>
	 */
	protected abstract boolean checkAccessKey(final String key);

	/**
	 * Cause reload view
	 */
	protected abstract void reloadView();

	/**
	 * Returns 'Get api key' link listener
	 *
	 * @return listener
	 */
	protected abstract SelectionListener createLinkSelectionListener();

	/**
	 * Initialize values of widgets
	 */
	protected abstract void initializeValues();

	/**
	 * Store values of widgets
	 */
	protected abstract void storeValues();

}
