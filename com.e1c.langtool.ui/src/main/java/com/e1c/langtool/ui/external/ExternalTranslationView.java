/*
 * Hosts a workbench view that translates text or a query selected elsewhere in the workbench
 * through one external translation provider, and lists the returned variants in a single-column
 * table. A post-selection listener, registered in createPartControl, routes text selections and
 * adaptable structured selections into the view state and, when auto-translation is checked, calls
 * startTranslating. Translation jobs come from createTranslationJob, which turns the current text,
 * languages and processing flag into a query. The job from createJobFromQuery calls the manager
 * off the UI thread, refills the shared translations list that is the table input, and refreshes
 * the table asynchronously. A background job started from initToolBar fills both language combos
 * and sets the volatile isLangsInitialized flag, which gates selection handling and query
 * building. Double-clicking a row hands its text to the applicable object, and the two toolbar
 * toggles are saved to dialog settings when the view closes.
 */
package com.e1c.langtool.ui.external;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.external.ExceededQuotaException;
import com.e1c.langtool.external.IExternalTranslationManager;
import com.e1c.langtool.external.IExternalTranslationProvider;
import com.e1c.langtool.external.InvalidAccessKeyException;
import com.e1c.langtool.external.InvalidLanguagesException;
import com.e1c.langtool.external.InvalidTextException;
import com.e1c.langtool.external.LocaleUtils;
import com.e1c.langtool.external.ServiceUnavailableException;
import com.e1c.langtool.external.TranslationServiceException;
import com.e1c.langtool.flags.ui.SharedImages;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.internal.ui.common.tools.ExtendStyledText;
import com.e1c.langtool.query.IApplicable;
import com.e1c.langtool.query.ISingleTranslationQuery;
import com.e1c.langtool.query.SingleTranslationQuery;
import com.e1c.langtool.ui.common.combo.IComboBox;
import com.e1c.langtool.ui.common.combo.MenuActionComboBox;
import com.e1c.langtool.ui.common.memento.IPersistableComponent;
import com.e1c.langtool.ui.common.memento.PersistableActionFactory;
import com.e1c.langtool.ui.common.memento.annotation.AnnotationEngine;
import com.e1c.langtool.ui.common.tools.AbstractServiceView;
import com.e1c.langtool.ui.common.tools.LanguageLabelProvider;
import com.e1c.langtool.ui.common.tools.ToolBarBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Base implementation of translation view
 *
 */
public class ExternalTranslationView extends AbstractServiceView
{
    // UI
    private IComboBox<String> sourceLanguage;

    /**
     * Both combos are assigned in initToolBar and are filled by updateLanguages with the same
     * items, the keys of the supported-languages map, so an index means the same language in
     * either one.
     */
    private IComboBox<String> targetLanguage;

    /**
     * Assigned through a ToolBarBuilder callback in initToolBar and null until then; its checked
     * state decides whether a new selection starts translating at once, and it is persisted under
     * the key autoTranslatableAction.
     */
    private IAction autoTranslatableAction;

    /**
     * Its checked state becomes the processing flag of each query; selections overwrite it, and it
     * is persisted under the key textProcessingAction.
     */
    private IAction textProcessingAction;

    /**
     * Shared by the table context menu and the global Copy handler, both wired in initMainControl.
     */
    private IAction copyAction;

    /**
     * Its input is whatever getTranslationInput returns, by default the translations list.
     */
    protected TableViewer translationTableViewer;

    // Tools
    private IPersistableComponent persistable;

    /**
     * Section named after the runtime class name, so each subclass keeps its own toggle states
     * apart from the others.
     */
    private IDialogSettings settings;

    /**
     * Created in the constructor, registered in createPartControl, and removed and nulled in
     * dispose; removal needs the same instance that was added.
     */
    private ISelectionListener selectionListener;
    
    /**
     * Serves both translate calls and the provider registry lookup in getSupportedLanguages.
     */
    protected final IExternalTranslationManager translationManager;

    private final String providerId;

    /**
     * Written by the translation job thread and read by the UI thread during refresh; the
     * copy-on-write list gives the viewer a snapshot while the job clears and refills it.
     */
    private List<String> translations = new CopyOnWriteArrayList<>();
    
    /**
     * Set to true only in getSupportedLanguages after a non-empty language map arrives; volatile
     * because the loading job writes it on a worker thread while UI code reads it, and nothing
     * here resets it.
     */
    protected volatile boolean isLangsInitialized = false;

    /**
     * Saved in createPartControl and used to reach the Display from background jobs;
     * updateLanguages checks it for null, syncShowError does not.
     */
    private Composite parent;
    
    /**
     * Shared by both combos; created with an empty map and handed the loaded language map later in
     * updateLanguages.
     */
    private LanguageLabelProvider labelProvider;

    // --------------- Constructors

    public ExternalTranslationView(IExternalTranslationManager manager, String providerId, String preferencePageId)
    {
        // The preference page id goes to the superclass; the listener is built here but only
        // registered once the part control exists.
        super(preferencePageId);

        this.translationManager = manager;

        this.providerId = providerId;
        
        selectionListener = createSelectionListener();
    }

    // --------------- Public Methods

    public synchronized void setSourceLanguage(String locale)
    {
        setLanguage(sourceLanguage, locale);
    }

    /**
     * Both setters delegate to setLanguage and synchronize on the view together with the getters;
     * once languages are loaded an unknown code throws InvalidLanguagesException.
     */
    public synchronized void setTargetLanguage(String locale)
    {
        setLanguage(targetLanguage, locale);
    }

    /**
     * Empty while nothing is selected, for example before the languages job has filled the combos;
     * createQueryFromState needs both languages present.
     */
    public synchronized Optional<String> getSourceLanguage()
    {
        return sourceLanguage.getSelectionItem();
    }

    public synchronized Optional<String> getTargetLanguage()
    {
        return targetLanguage.getSelectionItem();
    }

    /**
     * Stores parent first so later display access works, then builds the view through the
     * superclass, starts listening and restores toggle states; initPersistableComponent reads the
     * two toggle actions, so initToolBar must already have assigned them.
     */
    @Override
    public void createPartControl(Composite parent)
    {
        this.parent = parent;
        super.createPartControl(parent);

        // register listeners
        getSite().getWorkbenchWindow().getSelectionService().addPostSelectionListener(selectionListener);

        //initialize tools
        initPersistableComponent();
    }

    @Override
    public void closed()
    {
        // Writes the toggle states into this class's settings section before the superclass
        // handles the close.
        persistable.saveState(settings);
        super.closed();
    }

    @Override
    public void dispose()
    {
        // dispose selection listener
        getSite().getWorkbenchWindow().getSelectionService().removePostSelectionListener(selectionListener);
        selectionListener = null;
        super.dispose();
    }
    
    /**
     * True once a non-empty supported-language map has been loaded.
     */
    public boolean isInitialized()
    {
        return isLangsInitialized;
    }

    // ----------------- Protected Methods

    protected void handleTextSelection(ITextSelection selection)
    {
        // check validity of selected text
        if (!StringUtils.isBlank(selection.getText()))
        {
            // A non-blank selection replaces the previous state: the table and error are cleared
            // before the new text is stored, and the processing toggle is then forced to match
            // StringUtils.isCamelCase, overriding the user's last choice.
            clear(); // first clear fields for new selection
            setActiveText(selection.getText());

            // enable text processing only for camel-case text
            if (StringUtils.isCamelCase(selection.getText()))
            {
                textProcessingAction.setChecked(true);
            }
            else
            {
                textProcessingAction.setChecked(false);
            }

            // start translating
            if (autoTranslatableAction.isChecked())
            {
                // Without auto-translation the text is only stored, and the toolbar run action
                // starts the job.
                startTranslating();
            }
        }
        else
        {
            // Blank or whitespace-only text just empties the view.
            clear();
        }
    }

    /**
     * Adapts the first selected element to a query through getAdapter; on success the view is
     * cleared and takes the query's text, languages and processing flag. Separately, any element
     * implementing IApplicable becomes the target for double-click apply, even without a query. An
     * InvalidLanguagesException from setActiveQuery is thrown before isQuery is set, so it is
     * reported in the error area and nothing is translated.
     */
    protected void handleStructedSelection(IStructuredSelection selection)
    {
        // get selected element
        Object data = selection.getFirstElement();

        boolean isQuery = false;
        // adapt selected element to a translation query
        try
        {
            ISingleTranslationQuery query = getAdapter(data, ISingleTranslationQuery.class);
            if (query != null)
            {
                clear();
                setActiveQuery(query);
                isQuery = true;
            }
            
            if (data instanceof IApplicable)
            {
                IApplicable applicable = (IApplicable)data;
                setApplicableObject(applicable);
            }
        }
        catch (InvalidLanguagesException exc)
        {
            handleTranslationException(exc);
        }
        catch (NullPointerException exc)
        {
            // A NullPointerException here is logged instead of reaching the selection service.
            UiPlugin.logError(exc);
        }
        
        // start translating
        if (isQuery && autoTranslatableAction.isChecked())
        {
            startTranslating();
        }
    }

    /**
     * Builds the translation table in its own composite, which spans two columns of the top grid
     * and grabs all spare space in both directions.
     */
    @Override
    protected void initMainControl(Composite top)
    {
        // Translation table
        Composite composite = new Composite(top, SWT.NONE);
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        composite.setLayout(tableColumnLayout);

        Table translationTable = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
        translationTable.setLinesVisible(true);
        translationTable.setHeaderVisible(true);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.horizontalSpan = 2;
        composite.setLayoutData(gridData);

        // Table columns
        TableColumn column = new TableColumn(translationTable, SWT.NONE);
        column.setText(Messages.ExternalTranslationView_TranslationTableHeader);
        column.pack();

        // Weight 20, minimum width 10, resizable; as the only column it takes the whole table
        // width.
        tableColumnLayout.setColumnData(column, new ColumnWeightData(20, 10, true));

        // Initialize TableViewer
        translationTableViewer = new TableViewer(translationTable);
        translationTable.layout(true);

        // Enable tool-tip
        ColumnViewerToolTipSupport.enableFor(translationTableViewer);

        // Set sources
        translationTableViewer.setContentProvider(getTranslationTableContentProvider());
        
        // Content and label providers come from protected hooks, so a subclass can swap the
        // list-of-strings model together with getTranslationInput.
        translationTableViewer.setLabelProvider(getTranslationTableLabelProvider());
        
        // Set input
        translationTableViewer.setInput(getTranslationInput());

        // add double click listener
        translationTableViewer.addDoubleClickListener(event -> {
            // Takes the first selected row's text and runs the applicable object's apply inside
            // SafeRunner, so an exception thrown by apply is caught and logged by the runner
            // rather than breaking the event loop.
            TableItem item = translationTableViewer.getTable().getSelection()[0];
            if (item != null && getApplicalbleObject().isPresent())
            {
                // apply the selected translation
                getApplicalbleObject().ifPresent(q -> SafeRunner.run(() -> q.apply(item.getText())));
            }
        });

        // Copy action init
        copyAction = createCopyAction();

        // Create context menu
        createContextMenu();

        // Hook global actions
        hookGlobalActions();
    }

    /**
     * The live translations list itself is the input, so a refresh after the job refills it is
     * enough to show new results.
     */
    protected Object getTranslationInput()
    {
        return translations;
    }

    protected IContentProvider getTranslationTableContentProvider()
    {
        return ArrayContentProvider.getInstance();
    }

    /**
     * Row text is ColumnLabelProvider's default, the string itself; a tooltip text is returned
     * only while an applicable object is set, and null means no tooltip.
     */
    protected IBaseLabelProvider getTranslationTableLabelProvider()
    {
        return new ColumnLabelProvider()
        {
            @Override
            public String getToolTipText(Object element)
            {
                return !getApplicalbleObject().isPresent() ? null :
                    Messages.ExternalTranslationView_TranslationTableToolTip;
            }
        };
    }

    /**
     * The two toggles come first, then a separator, then whatever the superclass adds.
     */
    @Override
    protected void initMenu(IMenuManager menuManager)
    {
        menuManager.add(autoTranslatableAction);
        menuManager.add(textProcessingAction);
        menuManager.add(new Separator());

        super.initMenu(menuManager);
    }

    /**
     * Removes the table rows directly and hides any error; the translations list is left as it is
     * until the next job replaces its contents.
     */
    @Override
    protected void clear()
    {
        super.clear();
        
        // clear table
        translationTableViewer.getTable().removeAll();
        
        hideError();
    }

    /**
     * Returns null when either language is missing, so callers have to cope with no job.
     */
    @Override
    protected Job createTranslationJob()
    {
        Optional<ISingleTranslationQuery> query = createQueryFromState();
        return query.isPresent() ? createJobFromQuery(query.get()) : null;
    }

    /**
     * The job is titled with the view title and reports progress on 100 units through SubMonitor;
     * it checks cancellation before and after the blocking translate call, so a run cancelled
     * during the call leaves the previous results untouched.
     */
    protected Job createJobFromQuery(ISingleTranslationQuery query)
    {
        return new Job(getTitle())
        {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

                try
                {
                    // check if cancelled
                    if (subMonitor.isCanceled())
                    {
                        return Status.CANCEL_STATUS;
                    }

                    // getting translations
                    List<String> res = translationManager.translate(
                            query,
                            providerId,
                            subMonitor);

                        // check if cancelled
                        if (subMonitor.isCanceled())
                        {
                            return Status.CANCEL_STATUS;
                        }

                        // save translations
                        translations.clear();
                        // Results replace the list: clear then addAll, so an empty result leaves
                        // no rows after the refresh.
                        if (!res.isEmpty())
                        {
                            translations.addAll(res);
                        }

                        // show translations in UI thread
                        Display.getDefault().asyncExec(() -> showTranslations());
                }
                catch (TranslationServiceException exc)
                {
                    // Service errors are shown through syncShowError, which blocks this worker
                    // until the UI thread has displayed them; the job still ends with OK status.
                    handleTranslationException(exc);
                }
                return Status.OK_STATUS;
            }
        };
    }

    /**
     * Casts to ToolBarManager because the resize code needs its control. Adds source combo, swap
     * action, target combo, separator, run, auto-translate and text-processing actions in that
     * order, captures the two toggles through builder callbacks, then starts loading languages.
     */
    @Override
    protected void initToolBar(IToolBarManager tbm)
    {
        ToolBarManager toolBarManager = (ToolBarManager) tbm;

        // Starts with an empty map because the languages arrive later from updateLanguages.
        labelProvider = new LanguageLabelProvider(Collections.emptyMap());
        
        MenuActionComboBox<String> sourceCombo = new MenuActionComboBox<>(labelProvider);
        MenuActionComboBox<String> targetCombo = new MenuActionComboBox<>(labelProvider);

        // Placeholder text shown until a language is chosen.
        sourceCombo.setText("  -  "); //$NON-NLS-1$
        targetCombo.setText("  -  "); //$NON-NLS-1$

        sourceCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The selected item, a language code, becomes the button text and is also used as
                // the SharedImages key for its flag icon; with no selection the text falls back to
                // " - " and the image to the default flag.
                sourceCombo.setText(sourceCombo.getSelectionItem().orElse(" - ")); //$NON-NLS-1$
                String img = sourceCombo.getSelectionItem().orElse("com.e1c.langtool.flags.ui/obj16/default.png"); //$NON-NLS-1$
                sourceCombo.setImageDescriptor(SharedImages.getImageDescriptor(img));

                // needed for toolBar autoresizing
                toolBarManager.getControl().pack(true);
                toolBarManager.getControl().update();
                toolBarManager.getControl().redraw();
            }
        });

        targetCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                targetCombo.setText(targetCombo.getSelectionItem().orElse(" - ")); //$NON-NLS-1$
                String img = targetCombo.getSelectionItem().orElse("com.e1c.langtool.flags.ui/obj16/default.png"); //$NON-NLS-1$
                targetCombo.setImageDescriptor(SharedImages.getImageDescriptor(img));

                // needed for toolBar autoresizing
                toolBarManager.getControl().pack(true);
                toolBarManager.getControl().update();
                toolBarManager.getControl().redraw();
            }
        });
        
        // create GUI elements
        ActionContributionItem sourceItem = new ActionContributionItem(sourceCombo);
        sourceItem.setMode(ActionContributionItem.MODE_FORCE_TEXT); // always show text

        ActionContributionItem targetItem = new ActionContributionItem(targetCombo);
        targetItem.setMode(ActionContributionItem.MODE_FORCE_TEXT); // always show text

        // Both combos start with the default flag until a selection listener sets a
        // language-specific one.
        sourceCombo.setImageDescriptor(SharedImages.getImageDescriptor("com.e1c.langtool.flags.ui/obj16/default.png")); //$NON-NLS-1$
        targetCombo.setImageDescriptor(SharedImages.getImageDescriptor("com.e1c.langtool.flags.ui/obj16/default.png")); //$NON-NLS-1$

        // Assigned only here, so the language getters and setters must not run before initToolBar.
        sourceLanguage = sourceCombo;
        targetLanguage = targetCombo;

        // add GUI elements to toolBar
        new ToolBarBuilder(tbm)
            .item(sourceItem)
            .swapLanguagesAction(sourceCombo, targetCombo)
            .item(targetItem)
            .separator()
            .runTranslationAction(this::startTranslating)
            .autoTranslatableAction(action -> autoTranslatableAction = action)
            .textProcessingAction(action -> textProcessingAction = action)
            .build();

        // Update languages in combo boxes
        updateLanguages();
    }
    
    /**
     * Runs in a background job: it first empties both combos synchronously on the UI thread, then
     * asks the provider off the UI thread, and finally fills the combos, updates the label
     * provider, picks defaults and hides the error asynchronously. Each UI step is skipped when
     * the parent or its display is already disposed, and a provider failure is shown as an error
     * while the combos stay empty.
     */
    protected void updateLanguages()
    {
        Job.create(Messages.ExternalTranslationView_GettingSupportedLanguagesJobMessage, (monitor) -> {
            if (parent != null && !parent.isDisposed())
            {
                if (!parent.getDisplay().isDisposed())
                {
                    parent.getDisplay().syncExec(() -> {
                        sourceLanguage.clear();
                        targetLanguage.clear();
                    });
                }
            }
            
            Map<String, String> langs;
            
            try
            {
                // On success this also sets isLangsInitialized before the combos are filled, so
                // the selection listener may pass its guard while the combos are still empty for a
                // moment.
                langs = getSupportedLanguages();
            }
            catch (TranslationServiceException e)
            {
                handleTranslationException(e);
                return;
            }
            
            if (parent != null && !parent.isDisposed())
            {
                if (!parent.getDisplay().isDisposed())
                {
                    parent.getDisplay().asyncExec(() -> {
                        langs.forEach((code, name) -> {
                            sourceLanguage.addItem(code);
                            targetLanguage.addItem(code);
                        });
        
                        labelProvider.setLanguages(langs);
                        
                        // both combo boxes hold the same items, so the indexes match
                        sourceLanguage.select(Math.max(0, sourceLanguage.indexOf("ru"))); //$NON-NLS-1$
                        // indexOf gives -1 for a missing code and Math.max turns that into 0: with
                        // items de, en, fr, source selects index 0 (de) because ru is absent, and
                        // target selects index 1 (en).
                        targetLanguage.select(Math.max(0, sourceLanguage.indexOf("en"))); //$NON-NLS-1$
                        
                        hideError();
                    });
                }
            }
        }).schedule();
    }

    // ----------------- Private Methods

    private void hookGlobalActions()
    {
        // Routes the workbench Copy command to copyAction while this view is the active part.
        IActionBars bars = getViewSite().getActionBars();
        bars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
    }

    private void createContextMenu()
    {
        MenuManager menuMgr = new MenuManager();
        // The menu is emptied before every show, and the listener adds the copy action back each
        // time.
        menuMgr.setRemoveAllWhenShown(true);

        menuMgr.addMenuListener(mgr -> mgr.add(copyAction));

        Menu menu = menuMgr.createContextMenu(translationTableViewer.getControl());
        translationTableViewer.getControl().setMenu(menu);

        // Registering with the site lets other contributions extend this menu, with the viewer as
        // selection provider.
        getSite().registerContextMenu(menuMgr, translationTableViewer);
    }

    private IAction createCopyAction()
    {
        return new Action(Messages.ExternalTranslationView_CopyTranslationMenuItemText)
        {
            @Override
            public void run()
            {
                copyTranslationText();
            }
        };
    }

    /**
     * Binds the two toggles to their keys inside a settings section named after the runtime class
     * and restores their states now; closed later saves them to the same section.
     */
    private void initPersistableComponent()
    {
        settings = DialogSettings.getOrCreateSection(
            UiPlugin.getDefault().getDialogSettings(), getClass().getName());

        IPersistableComponent autoTranslatablePersistant =
            new PersistableActionFactory.ActionPersistableComponent(autoTranslatableAction, "autoTranslatableAction");  //$NON-NLS-1$

        IPersistableComponent textProcessingPersistant =
            new PersistableActionFactory.ActionPersistableComponent(textProcessingAction, "textProcessingAction");  //$NON-NLS-1$

        persistable = new AnnotationEngine.CompositePersistableComponent(
            Set.of(autoTranslatablePersistant, textProcessingPersistant));

        persistable.initState(settings);
    }

    /**
     * Builds a query from the active text, both selected languages and the processing toggle; if
     * either language is missing it returns empty and shows the initialization error only while
     * languages have not loaded.
     */
    protected Optional<ISingleTranslationQuery> createQueryFromState()
    {
        if (getSourceLanguage().isPresent() && getTargetLanguage().isPresent())
        {
            // build query from the current view state
            return Optional.of(SingleTranslationQuery.createQuery(
            getActiveText(),
            getSourceLanguage().get(),
            getTargetLanguage().get(),
            textProcessingAction.isChecked()));
        }
        else
        {
            if (!isLangsInitialized)
            {
                // Show init error message
                showLangsInitError();
            }
            return Optional.empty();
        }
    }
    
    /**
     * Maps each known service exception subtype to its own message pair; any other subtype uses
     * its own message as the detail, or a generic detail when that message is null or blank.
     * Worker threads may call it because display goes through syncShowError.
     */
    protected void handleTranslationException(TranslationServiceException exc)
    {
        if (exc instanceof InvalidAccessKeyException)
        {
            syncShowError(Messages.ExternalTranslationView_InvalidAccessKeyMsg,
                Messages.ExternalTranslationView_InvalidAccessKeyDetail, exc);
        }
        else if (exc instanceof InvalidLanguagesException)
        {
            syncShowError(Messages.ExternalTranslationView_InvalidLanguagesMsg,
                Messages.ExternalTranslationView_InvalidLanguagesDetail, exc);
        }
        else if (exc instanceof InvalidTextException)
        {
            syncShowError(Messages.ExternalTranslationView_InvalidTextMsg,
                Messages.ExternalTranslationView_InvalidTextDetail, exc);
        }
        else if (exc instanceof ExceededQuotaException)
        {
            syncShowError(Messages.ExternalTranslationView_ExceededQuotaMsg,
                Messages.ExternalTranslationView_ExceededQuotaDetail, exc);
        }
        else if (exc instanceof ServiceUnavailableException)
        {
            syncShowError(Messages.ExternalTranslationView_ServiceUnavailableMsg,
                Messages.ExternalTranslationView_ServiceUnavailableMsgDetail, exc);
        }
        else
        {
            String message = exc.getMessage() == null || exc.getMessage().isBlank() ?
                Messages.ExternalTranslationView_UnknowErrorDetail : exc.getMessage();
            syncShowError(Messages.ExternalTranslationView_UnknowErrorMsg, message, exc);
        }
    }
    
    /**
     * Runs showError on the UI thread and waits for it; skipped when the parent or its display is
     * disposed, and needs parent set by createPartControl.
     */
    private void syncShowError(String msg, String detail, Throwable exc)
    {
        if (!parent.isDisposed() && !parent.getDisplay().isDisposed())
        {
            parent.getDisplay().syncExec(() -> showError(msg, detail, exc));
        }
    }

    /**
     * Runs via asyncExec on the UI thread; the disposed check covers a view closed before the job
     * finished.
     */
    private void showTranslations()
    {
        if (!translationTableViewer.getTable().isDisposed())
        {
            translationTableViewer.refresh();
        }
    }

    /**
     * Asks the provider for its language map in the current default locale's code, then in en,
     * then in the first code the provider lists, moving on only when a step returns null. A
     * non-null but empty map does not fall back; it throws TranslationServiceException, as does a
     * provider with no codes, and isLangsInitialized is set only on success.
     */
    protected Map<String, String> getSupportedLanguages()
    {
        Map<String, String> langsMap;
        IExternalTranslationProvider provider =
            translationManager.getTranslationProviderRegistry().getExternalTranslationProvider(providerId);
        
        String currentLocale = Locale.getDefault().toLanguageTag(); 
        langsMap = provider.getLanguages(LocaleUtils.getCode(currentLocale));
        
        // get English lang if currentLocale does not exist
        if (langsMap == null)
        {
            langsMap = provider.getLanguages("en"); //$NON-NLS-1$
            // get first lang if English lang does not exist
            if (langsMap == null)
            {
                try
                {
                    // iterator().next() throws NoSuchElementException when the provider lists no
                    // codes, and that is rewrapped as the service exception below.
                    langsMap = provider.getLanguages(provider.getLanguageCodes().iterator().next());
                }
                catch (NoSuchElementException exc)
                {
                    throw new TranslationServiceException(
                        Messages.ExternalTranslationView_NoSupportedLanguagesExceptionMsg, exc);
                }
            }
        }
        
        if (langsMap.size() == 0)
        {
            throw new TranslationServiceException(Messages.ExternalTranslationView_NoSupportedLanguagesExceptionMsg);
        }
        
        isLangsInitialized = true;
        return langsMap;
    }
    
    /**
     * Before languages load, every selection only shows the initialization error. Afterwards a
     * selection in this view itself or an empty selection clears the view, structured and text
     * selections are dispatched to their handlers, and selections of any other kind are ignored.
     */
    private ISelectionListener createSelectionListener()
    {
        return new ISelectionListener()
        {
            @Override
            public void selectionChanged(IWorkbenchPart part, ISelection selection)
            {
                // show error if language initialization is not completed
                if (!isLangsInitialized)
                {
                    showLangsInitError();
                    return;
                }
                
                if ((part == ExternalTranslationView.this) || (selection.isEmpty()))
                {
                    clear();
                }
                else
                {
                    if (selection instanceof IStructuredSelection)
                    {
                        handleStructedSelection((IStructuredSelection) selection);
                    }
                    else if (selection instanceof ITextSelection)
                    {
                        handleTextSelection((ITextSelection) selection);
                    }
                }
            }
        };
    }

    /**
     * Selects the code when present. Once languages are loaded, an unknown code shows the
     * invalid-languages error and throws InvalidLanguagesException, which handleStructedSelection
     * catches; before loading it only shows the initialization error and returns normally.
     */
    private void setLanguage(IComboBox<String> combo, String language)
    {
        if (combo.indexOf(language) > -1)
        {
            combo.select(combo.indexOf(language));
        }
        else
        {
            if (isLangsInitialized)
            {
                showError(Messages.ExternalTranslationView_InvalidLanguagesMsg,
                    Messages.ExternalTranslationView_InvalidLanguagesDetail, null);
                throw new InvalidLanguagesException(Messages.ExternalTranslationView_InvalidLanguagesMsg);
            }
            else
            {
                // Show init error message
                showLangsInitError();
            }
        }
    }

    /**
     * Copies from the focused control: the selected text of an ExtendStyledText, or, when any
     * Table has focus, the first selected row of this view's translation table. Other controls, or
     * a table with no selection, copy nothing, and the clipboard is disposed on every path, the
     * early returns included.
     */
    private void copyTranslationText()
    {
        Control control = getViewSite().getWorkbenchWindow().getWorkbench().getDisplay().getFocusControl();
        Display display = control.getDisplay();
        Clipboard clipboard = new Clipboard(display);

        String textData;

        if (control instanceof ExtendStyledText)
        {
            textData = ((ExtendStyledText) control).getSelectionText();
        }
        else if (control instanceof Table)
        {
            Table translationTable = translationTableViewer.getTable();
            if (translationTable.getSelectionCount() < 1)
            {
                clipboard.dispose();
                return;
            }
            textData = translationTable.getSelection()[0].getText();
        }
        else
        {
            clipboard.dispose();
            return;
        }

        TextTransfer textTransfer = TextTransfer.getInstance();
        Transfer[] transfers = new Transfer[] { textTransfer };
        Object[] data = new Object[] { textData };
        clipboard.setContents(data, transfers);
        clipboard.dispose();
    }

    /**
     * Resolution order: null gives null, an instance of the type is returned as is, an IAdaptable
     * is asked directly and its answer returned even when null, and otherwise the platform adapter
     * manager's loadAdapter is used, which may activate the plug-in that contributes the adapter.
     */
    @SuppressWarnings("unchecked")
    private <T> T getAdapter(Object obj, Class<T> clazz)
    {
        if (obj == null)
            return null;

        if (clazz.isInstance(obj))
            return (T) obj;

        if ((obj instanceof IAdaptable))
            return ((IAdaptable) obj).getAdapter(clazz);

        // fall back to the platform adapter manager
        return (T) Platform.getAdapterManager().loadAdapter(obj, clazz.getName());
    }

    /**
     * Languages go through the public setters, so an unknown code throws after the text is already
     * set and before the processing flag is updated.
     */
    protected void setActiveQuery(ISingleTranslationQuery query)
    {
        this.setActiveText(query.getText());
        setSourceLanguage(query.getSourceLanguage());
        setTargetLanguage(query.getTargetLanguage());
        textProcessingAction.setChecked(query.isProcessingNeeded());
    }
    
    /**
     * Shows the initialization error only when no error is visible, so repeated selections do not
     * replace an error already on screen.
     */
    private void showLangsInitError()
    {
        if (!isErrorVisible())
        {
            showError(
                Messages.ExternalTranslationView_LanguagesInitializationErrorTitle,
                Messages.ExternalTranslationView_LanguagesInitializationErrorDetailMsg, null);
        }
    }
}
