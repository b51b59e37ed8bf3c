package com.e1c.langtool.ui.common.tools;

import com.e1c.langtool.internal.ui.common.tools.ErrorComponent;
import com.e1c.langtool.internal.ui.common.tools.ExtendStyledText;
import com.e1c.langtool.internal.ui.common.tools.IErrorComponent;
import com.e1c.langtool.query.IApplicable;
import com.e1c.langtool.ui.common.ManagedViewPart;

import java.util.Optional;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Base class for views, which implements the common behaviors, like:
 * <ul>
 * <li>Initialization of elements: <code>TopComposite</code>, tool and menu bars;</li>
 * <li>Processing of events - run translation process, create a new job for
 * translation, and error processing;</li>
 * <li>Get/Set/Clear of <code>IApplicable</code> object and active text.</li>
 * </ul>
 */
public abstract class AbstractServiceView extends ManagedViewPart {

	/**
	 * ID of LangTool preference page.
	 */
	private final static String PREFERENCE_PAGE_ID = "com.e1c.langtool.ui"; //$NON-NLS-1$

	/**
	 * Page opened by the properties menu item and also passed to the error component.
	 */
	private final String preferencePageId;

	/**
	 * Root composite of view page. Layout: GridLayout, 2 column.
	 */
	private Composite top;

	/**
	 * Component for show errors, which occur on execution. Initialized on
	 * {@link #createPartControl(Composite)} method.
	 */
	private IErrorComponent errorComponent;

	/**
	 * The common parent for an {@link #errorComponent}.
	 */
	private Composite errorComponentParent;

	/**
	 * Text box for input text.
	 */
	private ExtendStyledText activeText;

	/**
	 * Current object which supports text translation.
	 */
	private Optional<IApplicable> applicableObject = Optional.empty();

	/**
	 * Active translation job if exists.
	 */
	private Optional<Job> activeJob = Optional.empty();

	/**
	 * Default constructor. <br>
	 * <b>NOTE:</b> Using of default constructor means, LangTool preferences
	 * page will be used.
	 */
	public AbstractServiceView() {
		this.preferencePageId = PREFERENCE_PAGE_ID;
	}

	/**
	 * Constructor to explicitly specify which the locale text preference page
	 * to use on error.
	 * 
	 * @param preferencePageId
	 *            the preference page to use on error.
	 */
	public AbstractServiceView(String preferencePageId) {
		this.preferencePageId = preferencePageId;
	}

	public Composite getTopComposite() {
		return top;
	}

	/**
	 * A null argument clears the object back to empty.
	 */
	public synchronized <T extends IApplicable> void setApplicableObject(T applicable) {
		applicableObject = Optional.ofNullable(applicable);
	}

	public synchronized Optional<IApplicable> getApplicalbleObject() {
		return applicableObject;
	}

	/**
	 * activeText exists only after createPartControl, so calling this earlier throws
	 * NullPointerException.
	 */
	public synchronized void setActiveText(String text) {
		activeText.setText(text);
	}

	public synchronized String getActiveText() {
		return activeText.getText();
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		// top is a two-column grid; the input text and the error area each span both columns.
		top = new Composite(parent, SWT.NONE);
		top.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 2;
		layout.verticalSpacing = 5;
		top.setLayout(layout);

		// Creation order sets the vertical order inside top: input text, subclass controls, then
		// the error area.
		createTranslationText(top);

		initMainControl(top);

		createErrorComponent(top);

		initActionBars(getViewSite().getActionBars());
	}

	@Override
	public void setFocus() {
		top.setFocus();
	}

	/**
	 * Initiates a new translation job. If active job exists, cancels it.
	 */
	public synchronized void startTranslating() {
		// Empty or whitespace-only text only shows the inline error and leaves any current job as
		// it is.
		if (!checkInputText(getActiveText())) {
			activeText.showError();
			return;
		}

		// reset current job if it's running and start a new job
		stopTranslating();
		// If createTranslationJob returns null, nothing is scheduled and the error area keeps its
		// current state.
		activeJob = Optional.ofNullable(createTranslationJob());
		activeJob.ifPresent(job -> {
			hideError();

			job.schedule();
		});
	}

	/**
	 * Cancels the active job if running.
	 */
	public synchronized void stopTranslating() {
		activeJob.ifPresent(job -> {
			// A running, waiting or sleeping job is cancelled, so a stale job never runs.
			if (job.getState() != Job.NONE) {
				job.cancel();
			}
		});
	}

	/**
	 * Creates a menu items.
	 * 
	 * @param menuManager
	 *            menu manager to add the items to
	 */
	protected void initMenu(IMenuManager menuManager) {

		IAction pluginPropertiesAction = new Action(Messages.AbstractServiceView_PropertiesMenuAction) {
			public void run() {
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(AbstractServiceView.this.getSite().getShell(), AbstractServiceView.this.preferencePageId, null, null);
				dialog.open();
			}
		};

		menuManager.add(pluginPropertiesAction);
	}

	/**
	 * Method for implement tool bar items initialization. Used
	 * {@link ToolBarBuilder} to create in common style.
	 * 
	 * @param manager
	 *            tool bar manager of the view
	 */
	protected abstract void initToolBar(IToolBarManager manager);

	/**
	 * The method for initialization of view (widgets, listeners, etc). Will be
	 * called during view creation on {@link #createPartControl} method.
	 * 
	 * @param parent
	 *            parent for composite to initialize.
	 */
	protected abstract void initMainControl(Composite parent);

	/**
	 * Creates a new job handler.
	 * 
	 * @return instance of <code>Job</code>
	 */
	protected abstract Job createTranslationJob();

	/**
	 * Clean UI elements, like an input text, {@link #applicableObject}, etc.
	 */
	protected void clear() {
		activeText.setText(""); //$NON-NLS-1$
		// Does not touch activeJob, so a running translation continues.
		applicableObject = Optional.empty();
	}

	/**
	 * Displays an exception information if occurred.
	 * 
	 * @param msg
	 *            short description
	 * @param detail
	 *            detail description
	 * @param exc
	 *            exception to display
	 */
	protected void showError(final String msg, final String detail, final Throwable exc) {
		// The error area is put back into the layout before the error is shown; top.layout() then
		// applies the change in size.
		ErrorComponent.setExclusion(errorComponentParent, false);
		errorComponent.showError(msg, detail, exc);

		// force errors color update
		errorComponentParent.redraw();
		top.layout();
	}

	/**
	 * Hide error view.
	 */
	protected void hideError() {
		errorComponent.hide();

		// hide and removes from layout error view 
		ErrorComponent.setExclusion(errorComponentParent, true);
		// After exclusion the error area takes no space until showError brings it back.
		top.layout();
	}

	protected boolean isErrorVisible() {
		return errorComponent.isErrorVisible();
	}

	/**
	 * Creates the input text box.
	 * 
	 * @param top
	 *            top composite
	 */
	protected void createTranslationText(Composite top) {
		Composite composite = new Composite(top, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		composite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		String emtyErrorMsg = Messages.AbstractServiceView_InputTextErrorMsg;

		activeText = new ExtendStyledText(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL, emtyErrorMsg);
		activeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		activeText.setHintMessage(Messages.AbstractServiceView_TranslatingTextHintMessage);
		activeText.setMargins(2, 4, 2, 4);
		activeText.setToolTipText(Messages.AbstractServiceView_TranslationTextToolTip);

		activeText.addModifyListener(event -> {
			// relayout if text field changed
			top.layout();
		});

		activeText.addListener(SWT.Traverse, event -> {
			int mask = event.stateMask;
			// The stateMask is tested for equality, so Enter with Ctrl+Shift still starts
			// translation. Only Ctrl+Enter or Shift+Enter does not.
			if (event.detail == SWT.TRAVERSE_RETURN && (mask != SWT.CTRL && mask != SWT.SHIFT)) {
				// run translation on Enter without Ctrl or Shift
				startTranslating();
			}
		});

		activeText.addVerifyKeyListener(event -> {
			// Uses the same condition as the Traverse listener; keep the two in step so that
			// Ctrl+Enter and Shift+Enter still insert a line break.
			if ((event.keyCode == SWT.CR || event.keyCode == SWT.LF) && (event.stateMask != SWT.CTRL && event.stateMask != SWT.SHIFT)) {
				// don't allow multi-line text typing by Enter
				event.doit = false;
			}
		});

	}

	protected void addListenerToActiveText(int eventType, Listener listener) {
		// Helper method for adding listeners to the active input text box.
		activeText.addListener(eventType, listener);
	}

	protected void removeListenerFromActiveText(int eventType, Listener listener) {
		// Helper method for removing listeners from the active input text box.
		activeText.removeListener(eventType, listener);
	}

	protected boolean checkInputText(String text) {
		// Checks whether text is not empty
		if (text.trim().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates an error component.
	 * 
	 * @param top
	 *            parent composite
	 */
	private void createErrorComponent(Composite top) {
		errorComponentParent = new Composite(top, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		errorComponentParent.setLayoutData(gridData);
		final GridLayout gridLayout = new GridLayout();
		errorComponentParent.setLayout(gridLayout);

		// The secondary id tells apart several instances of the same view; without one, the title
		// is used as the id.
		String id = getViewSite().getSecondaryId();
		if (id == null) {
			id = getTitle();
		}

		errorComponent = new ErrorComponent(id, preferencePageId);
		errorComponent.createComponent(errorComponentParent);

		// The error area starts hidden and excluded from the layout.
		hideError();
	}

	/**
	 * A subclass that overrides initMenu loses the properties item unless it calls super.
	 */
	private void initActionBars(IActionBars actionBars) {
		initToolBar(actionBars.getToolBarManager());
		initMenu(actionBars.getMenuManager());
	}

}
