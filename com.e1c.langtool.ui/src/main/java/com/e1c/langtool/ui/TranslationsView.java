/*
 * Shows the translatable strings collected from the current workbench selection in a tree and lets
 * the user read, edit, copy, paste and delete their translations for each language. The collecting
 * service reports progress through statusChanged, which queues an update on the UI thread. That
 * update stores the new FeatureValueCollectingResult, switches the storage when the project
 * changes, rebuilds the language columns and then refills the feature tree. A PageBook shows
 * either the translations page, a "collecting" page or a "not enabled" label. collectingResult,
 * currentStorage, languages and languagesInColumns are shared by the label provider, the tree
 * factory and the actions, so they must be set before the tree is refilled.
 */
package com.e1c.langtool.ui;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.flags.ui.SharedImages;
import com.e1c.langtool.internal.ui.preferences.TranslationPreferences;
import com.e1c.langtool.internal.ui.view.ContainerFeatureValueItem;
import com.e1c.langtool.internal.ui.view.LanguageColumnEditingSupport;
import com.e1c.langtool.internal.ui.view.LanguageFeatureValueItem;
import com.e1c.langtool.internal.ui.view.LanguageItemViewerTextEditingSupport;
import com.e1c.langtool.internal.ui.view.PinTranslationViewAction;
import com.e1c.langtool.internal.ui.view.QuerySelectionProvider;
import com.e1c.langtool.internal.ui.view.SingleLanguageFeatureValueItem;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.platform.TranslationOption;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.IEditingContext;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.IStorageValueChangedListener;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.storage.StorageValueChangeEvent;
import com.e1c.langtool.storage.model.ProjectStorageSettings;
import com.e1c.langtool.storage.model.StorageSettings;
import com.e1c.langtool.ui.collector.FeatureValueCollectingResult;
import com.e1c.langtool.ui.collector.ISelectionCollectingService;
import com.e1c.langtool.ui.collector.SelectionCollectingEvent;
import com.e1c.langtool.ui.collector.SelectionCollectingRequester;
import com.e1c.langtool.ui.collector.SelectionCollectingStatus;
import com.e1c.langtool.ui.tree.AbstractTreeFactory;
import com.e1c.langtool.ui.tree.FeatureTreeComparator;
import com.e1c.langtool.ui.tree.FeatureTreeContentProvider;
import com.e1c.langtool.ui.tree.GroupItem;
import com.e1c.langtool.ui.tree.IFeatureTree;
import com.e1c.langtool.ui.tree.IFeatureValueItem;
import com.e1c.langtool.ui.tree.ITreeItem;
import com.e1c.langtool.ui.tree.ITreeItemContainer;
import com.e1c.langtool.ui.tree.ResourceItem;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.ViewPart;

/**
 * This class represents a main user interface component of plugin
 */
public class TranslationsView extends ViewPart implements SelectionCollectingRequester
{
    /**
     * Id of the storage submenu manager built in createMenu, followed by the id of the separator
     * that groups the preferences action.
     */
    public static final String GROUP_TRANSLATION_STORAGE = "translation.storage"; //$NON-NLS-1$
    public static final String GROUP_PREFERENCES = "preferences"; //$NON-NLS-1$

    /**
     * Separator ids in the view menu; GROUP_SHOW also appears in the context menu and precedes the
     * expand and collapse actions.
     */
    public static final String GROUP_STORAGE = "storage"; //$NON-NLS-1$
    public static final String GROUP_SHOW = "group.show";

    public static final String ID = "com.e1c.langtool.ui.TranslationsView"; //$NON-NLS-1$

    /**
     * Id of the preference page that preferencesAction opens through PreferencesUtil.
     */
    protected static final String PREFERENCE_PAGE_ID = "com.e1c.langtool.ui";

    /**
     * Keys and values stored on each TreeColumn with setData. COLUMN_DATA_NAME holds "key",
     * "value" or a language code, and the label provider reads it to decide what a cell shows.
     * COLUMN_DATA_INDEX is set only on language columns and holds the index passed to their sort
     * listener and editing support.
     */
    private static final String COLUMN_DATA_NAME = "name"; //$NON-NLS-1$
    private static final String COLUNM_NAME_KEY = "key"; //$NON-NLS-1$
    private static final String COLUNM_NAME_VALUE = "value"; //$NON-NLS-1$
    private static final String COLUMN_DATA_INDEX = "index"; //$NON-NLS-1$

    /**
     * Injected services: the collecting service pushes results to this view, the settings manager
     * gives per-project storage settings, the storage manager returns the storage to listen on,
     * and the registry is handed to tree items that edit values.
     */
    @Inject
    private ISelectionCollectingService collectingService;
    @Inject
    private IStorageSettingsManager settingsManager;
    @Inject
    private ITranslationStorageManager storageManager;
    @Inject
    private ValidatorRegistry registry;

    /**
     * The PageBook shows one of three pages: translationsPage (search box and tree), the
     * disableTranslationsPage label, or collectingProcessPage while strings are being collected.
     */
    private PageBook pagebook;
    private Composite translationsPage;
    private Label disableTranslationsPage;
    private Composite collectingProcessPage;

    /**
     * The filter combines the search text with the "hide filled translations" flag; its
     * translation cache is replaced each time the project changes.
     */
    private SearchText searchText;
    private TextSearchFilter searchFilter;

    private TreeViewer viewer;
    private TreeColumnLayout tableColumnLayout;
    /**
     * Gets cell editing only when languages are shown as tree items; in column mode its editing
     * support is set to null.
     */
    private TreeViewerColumn valueColumn;

    /**
     * The show toggles are read lazily by the ICollectingParameters created in createPartControl,
     * so their checked state at refresh time decides what gets collected.
     */
    private IAction showInterfaceAction;
    private IAction showModelAction;
    private IAction showComputedAction;
    private IAction hideFilledTranslationAction;
    private IAction pinTranslationViewAction;
    private IAction refreshAction;
    private IAction showChildObjectsAction;    
    private IAction showSubresourcesAction;
    private IAction showAllValuesAction;
    private IAction expandAllAction;
    private IAction collapseAllAction;
    private IAction defaultStorageAction;
    private IAction flatModeAction;
    private IAction hierarhicalModeAction;
    private IAction preferencesAction;
    private IAction copyAction;
    private IAction pasteAction;
    private IAction findAction;
    private IAction deleteTranslationAction;

    /**
     * Registered as the site selection provider; whether it forwards the viewer selection is
     * switched in createUpdateLanguageColumns according to the language mode.
     */
    private QuerySelectionProvider selectionProvider;
    private ITreeContentProvider contentProvider;
    
    /**
     * System cursors come from the Display, so they are fetched once here and not disposed by the
     * view.
     */
    private Cursor waitCursor;
    private Cursor defaultCursor;
    
    /**
     * Created in createPartControl and disposed in dispose; CopyAction writes to it and
     * PasteAction reads the types it offers to decide whether it is enabled.
     */
    private Clipboard clipboard;

    /**
     * treeFactory fills featureTree, which is the viewer input and also remembers the selected
     * item so updateTreeMode can reselect it after a rebuild.
     */
    private ViewerTreeFactory treeFactory;
    private IFeatureTree featureTree;

    /**
     * Language columns keyed by language code. Entries are only ever added: a column for a
     * language no longer shown is shrunk to width zero and reused if the language returns.
     */
    private Map<String, TreeViewerColumn> languageColumns;
    /**
     * Languages currently displayed, after the "show only" preference is applied; the list is
     * cleared and refilled rather than replaced, so the final field stays the same object.
     */
    private final List<TranslateLanguage> languages = Lists.newArrayList();
    /**
     * True when there are few enough languages to give each its own column; false means each
     * feature value gets one child tree item per language.
     */
    private boolean languagesInColumns = true;
    private ITableLabelProvider labelProvider;

    @Deprecated
    private StorageTranslationCache translationCache;

    /**
     * Maps a language code to its language so getTranslation can resolve a column name or a target
     * code; entries with empty codes are skipped.
     */
    private Map<String, TranslateLanguage> languageCodesCache = Maps.newHashMap();
    private StorageValueChangedListener storageChangeListener;

    /**
     * currentStorage is the storage whose translations are read and edited; when it is null the
     * view falls back to the "not enabled" page.
     */
    private FeatureTreeComparator comparator;
    private StorageID currentStorage;

    /**
     * parameters is handed to the collecting service; collectingResult is the latest result
     * received and supplies the project, the values and the editing context.
     */
    private ICollectingParameters parameters;
    private FeatureValueCollectingResult collectingResult;
    
    /**
     * Builds the widgets in an order the later steps rely on: the search filter must exist before
     * createActions, because the hide-filled action sets its flag, and the viewer, columns and
     * feature tree must exist before the selection provider and the actions that track the
     * viewer's selection.
     */
    public void createPartControl(Composite parent)
    {
    	clipboard = new Clipboard(parent.getDisplay());

        Font font = parent.getFont();

        // The PageBook is the single child of the view's parent; every page is created as its
        // child and shown with showPage.
        pagebook = new PageBook(parent, SWT.NONE);
        
        // prepare wait cursor to use
        waitCursor = pagebook.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
        defaultCursor = pagebook.getDisplay().getSystemCursor(SWT.CURSOR_ARROW);

        translationsPage = new Composite(pagebook, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(translationsPage);
        translationsPage.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));

        searchText = new SearchText(translationsPage);
        searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        searchText.getTextControl().setToolTipText(Messages.TranslationsView_SearchText_ToolTip);

    	// The feature tree is created before the viewer so it can be set as the viewer input once
    	// the columns exist.
    	treeFactory = new ViewerTreeFactory();
    	featureTree = treeFactory.createFeatureTree();

        Composite viewerComposite = new Composite(translationsPage, SWT.NONE);
        viewerComposite.setLayout(new GridLayout());
        viewerComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
        viewerComposite.setFont(font);
        viewer = new TreeViewer(viewerComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
    	contentProvider = new FeatureTreeContentProvider();
    	viewer.setContentProvider(contentProvider);
        Tree tree = viewer.getTree();
        tree.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
        tree.setFont(font);
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        tree.setToolTipText(Messages.TranslationsView_TreeViewer_ToolTip);
        // The TreeColumnLayout replaces the GridLayout set a few lines above. Column widths are
        // assigned through setColumnData, so this layout must be installed before
        // createViewerColumns runs.
        tableColumnLayout = new TreeColumnLayout();
        viewerComposite.setLayout(tableColumnLayout);
    	// At this point there is no collecting result, so createUpdateLanguageColumns finds no
    	// project and only hides the (still empty) set of language columns.
    	createViewerColumns();
    	// The label provider reads the COLUMN_DATA_NAME of each column, so it is set after the
    	// columns are created.
    	labelProvider = new NlsLableProvider();
		viewer.setLabelProvider(labelProvider);

        searchFilter = new TextSearchFilter();
        viewer.addFilter(searchFilter);
        // The refresh is queued with asyncExec, so it runs after the modify event has been
        // handled. Redraw is off while refreshing and expanding so the tree repaints once. A
        // non-empty search expands everything so matches inside collapsed branches are visible.
        searchText.addPostSearchModifyListener(e ->
        {
        	final Display display = viewer.getControl().getDisplay();
        	if (!display.isDisposed())
        	{
        		display.asyncExec(() -> 
        	    {
        	    	searchFilter.setSearchText(e.getText());
        	    	viewer.getControl().setRedraw(false);
        	    	viewer.refresh();
        	    	if (StringUtils.isNotEmpty(e.getText()) || TranslationPreferences.getKeyTreeExpanded())
            			viewer.expandAll();
        	    	viewer.getControl().setRedraw(true);
        	    });
        	}
        });

        // The tree starts sorted on the first (key) column, and the header shows the comparator's
        // direction for it.
        comparator = new FeatureTreeComparator();
        viewer.setComparator(comparator);
        if (viewer.getTree().getColumnCount() > 0)
        {
        	comparator.setColumn(0, 0);
        	int dir = comparator.getDirection(0);
        	viewer.getTree().setSortDirection(dir);
        	viewer.getTree().setSortColumn(viewer.getTree().getColumn(0));
        }

        viewer.setInput(featureTree); 
        // Every viewer selection is copied into featureTree, which is what updateTreeMode later
        // uses to reselect the same feature value after the tree is rebuilt.
        viewer.addSelectionChangedListener(event -> featureTree.setSelection((ITreeItem)event.getStructuredSelection().getFirstElement()));
		selectionProvider = new QuerySelectionProvider(viewer);
        getSite().setSelectionProvider(selectionProvider);

        // The label page is shown first and stays until the collecting service reports a status.
        disableTranslationsPage = new Label(pagebook, SWT.NONE);
        disableTranslationsPage.setText(Messages.TranslationsView_Translations_have_not_enabled_for_this_project_yet);
        pagebook.showPage(disableTranslationsPage);
        
        // Each flag is read from its action at call time, so toggling an action and refreshing
        // changes the next collection without rebuilding this object. Collection uses the cache,
        // stops at the first error, asks for no particular languages and takes computed strings
        // only when showComputedAction is checked.
        parameters = new ICollectingParameters()
		{
        	@Override
        	public boolean useCache()
        	{
        		return true;
        	}
        	
        	@Override
			public boolean isContinueAfterFirstError()
			{
				return false;
			}
			
			@Override
			public boolean isCollectSubResources()
			{
				return showSubresourcesAction.isChecked();
			}
			
			@Override
			public boolean isCollectModelStrings()
			{
				return showModelAction.isChecked();
			}
			
			@Override
			public boolean isCollectInterfaceStrings()
			{
				return showInterfaceAction.isChecked();
			}
			
			@Override
			public boolean isCollectEmptyValue()
			{
				return showAllValuesAction.isChecked();
			}
			
			@Override
			public boolean isCollectChildObjects()
			{
				return showChildObjectsAction.isChecked();
			}
			
			@Override
			public Set<TranslateLanguage> getLanguages()
			{
				return Collections.emptySet();
			}
			
			@Override
			public Collection<Exception> getErrors()
			{
				// A new empty list is returned on each call.
				return new ArrayList<>();
			}
			
			@Override
			public CollectModelType getCollectModelType()
			{
				if (showComputedAction.isChecked())
					return CollectModelType.ANY;
				return CollectModelType.NONE;
			}
        };
        
        // A page holding one centered label, shown while the collecting service reports
        // COLLECTING.
        collectingProcessPage = new Composite(pagebook, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(collectingProcessPage);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(collectingProcessPage);
        Label collectingLabel = new Label(collectingProcessPage, SWT.NONE);
        collectingLabel.setText(Messages.TranslationsView_Collecting_translatable_strings);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(collectingLabel);
        collectingLabel.setAlignment(SWT.CENTER);
        
        // From here on the collecting service may call statusChanged for selections in this
        // workbench window.
        collectingService.addRequester(this, getSite().getWorkbenchWindow());

        // Menus and the toolbar add the action objects, so the actions must be created first.
        createActions();

        createMenu();
        createToolbar();
        createContextMenu();
		hookGlobalActions();

        getSite().getPage().getWorkbenchWindow().getWorkbench().getHelpSystem()
        		.setHelp(pagebook, "com.e1c.langtool.ui.translations_view_context");
        
        // Created last; setCurrentStorageId attaches it to the selected storage once a project and
        // storage are known.
        storageChangeListener = new StorageValueChangedListener();
    }

    @Override
    public void setFocus()
    {
        pagebook.setFocus();
    }

    /**
     * Unregisters from the collecting service first so no further statusChanged calls arrive, then
     * detaches the storage listener, disposes the collecting result, clears a copied selection and
     * disposes the clipboard before the base class disposal.
     */
    @Override
    public void dispose()
    {

        collectingService.removeRequester(this);

        if (storageChangeListener != null && getProject() != null && currentStorage != null)
        {
            ITranslationStorageProvider.Storage storage = storageManager.getStorage(getProject(), currentStorage);
            storage.removeValueChangedListener(storageChangeListener);
        }
        storageChangeListener = null;
        
        // The view disposes the result it holds unless it has already been disposed.
        if (collectingResult != null && !collectingResult.isDisposed())
        	collectingResult.dispose();
        
        collectingResult = null;

        parameters = null;
		// When the clipboard offers text, the local selection transfer is cleared. CopyAction puts
		// this view's tree items there, and PasteAction reads them back.
		TransferData[] available = clipboard.getAvailableTypes();
		for (int i = 0; i < available.length; i++) {
		    if (TextTransfer.getInstance().isSupportedType(available[i])) {
		    	LocalSelectionTransfer.getTransfer().setSelection(null);
		        break;
		    }
		}
        clipboard.dispose();

        super.dispose();
    }

    @Override
    public ICollectingParameters getCollectingParameters()
    {
        return parameters;
    }

    /**
     * Any other part, including another instance of this view, is processed.
     */
    @Override
    public boolean canProcessPart(IWorkbenchPart part)
    {
    	// ignore selections made in this view itself
    	if (this != part)
    		return true;
    	return false;
    }

    /***
     * Process update of collecting process
     */
    @Override
    public void statusChanged(SelectionCollectingEvent event)
    {
    	// Status changes are posted to the UI thread with asyncExec; nothing is posted once the
    	// page book or its display is gone.
    	if (pagebook.isDisposed() || pagebook.getDisplay().isDisposed())
            return; 

        // COLLECTING shows the progress page, UPDATED shows the new result, and every other status
        // shows the "not enabled" label.
        SelectionCollectingStatus status = event.getStatus();
        switch (status)
        {
        case COLLECTING:
            // Each update method checks isPinned and disposal itself, because a runnable queued
            // before the pin was set, or before the view closed, can still run after it.
            pagebook.getDisplay().asyncExec(() -> updateCollecting(event.getCurrentCollectingResult()));
            break;
        case UPDATED:
            pagebook.getDisplay().asyncExec(() -> updateCollectingResult(event.getCurrentCollectingResult()));
            break;
        default:
            pagebook.getDisplay().asyncExec(() -> updateNotCollecting(event.getCurrentCollectingResult()));
        }
        
    }

    /**
     * False while the pin action has not been created yet.
     */
    public boolean isPinned()
    {
        if (pinTranslationViewAction != null && pinTranslationViewAction.isChecked())
        {
            return true;
        }

        return false;
    }

    /**
     * Stores the in-progress result so refresh and adapters see it, and disables refresh until an
     * UPDATED status arrives.
     */
    private void updateCollecting(FeatureValueCollectingResult result)
    {
        if (isPinned() || pagebook.isDisposed())
            return;

        collectingResult = result;
        pagebook.showPage(collectingProcessPage);
    	refreshAction.setEnabled(false);
    }

    /**
     * Stores the result and shows the "not enabled" label; refresh stays disabled until an UPDATED
     * status arrives.
     */
    private void updateNotCollecting(FeatureValueCollectingResult result)
    {
        if (isPinned() || pagebook.isDisposed())
            return;

        collectingResult = result;
        pagebook.showPage(disableTranslationsPage);
    	refreshAction.setEnabled(false);
    }
    
    /**
     * The project counts as changed when a null result replaces a project, or when the result's
     * project differs by reference from the current one; two null projects do not count as a
     * change.
     */
    private void updateCollectingResult(FeatureValueCollectingResult result)
    {
        if (isPinned() || pagebook.isDisposed())
            return;
        
        ITranslatingProject oldProject = getCurrentProject();
        boolean projectChanged = (result == null && oldProject != null) || (result != null && oldProject != result.getProject());
        if (projectChanged)
        {
        	// Runs before collectingResult is replaced, so getProject still returns the old
        	// project and the listener is detached from the old project's storage.
        	beforeProjectChanged();
        }

        collectingResult = result;

        if (projectChanged)
        {
            // Runs after collectingResult is replaced, so the edit storage and the translation
            // cache are taken from the new project.
            afterProjectChanged();
        }

        pagebook.showPage(translationsPage);
        updateValues();
        pagebook.setCursor(defaultCursor);
        refreshAction.setEnabled(true);
    }

    private void beforeProjectChanged()
    {
        setCurrentStorageId(null);
    }

    /**
     * Drops the translation cache and, for a project, selects its edit storage and builds a new
     * cache for the current languages. The search filter always receives the cache, which is null
     * when there is no project.
     */
    private void afterProjectChanged()
    {
    	translationCache = null;

        if (getProject() != null)
        {
        	StorageID id = settingsManager.getSettingsOrDefault(getProject()).getEdit().getStorageId();
        	setCurrentStorageId(id);
        	translationCache = new StorageTranslationCache(getCurrentProject());
        	translationCache.setStorageManager(storageManager);
        	translationCache.setStorageSettingsManager(settingsManager);
        	translationCache.setLanguages(languages);
        }
    	searchFilter.setTranslationCache(translationCache);
    }

    /**
     * Returns null when the view is not translating, when the code is not in languageCodesCache,
     * when no storage is selected or when fv is null; otherwise the editing context supplies the
     * text stored in the current storage.
     */
    private @Nullable String getTranslation(FeatureValue fv, String languageCode)
    {
    	String result = null;
    	TranslateLanguage language = languageCodesCache.get(languageCode);
        if (isTranslating() && language != null && currentStorage != null && fv != null)
        	result = collectingResult.getEditingContext().getTranslation(currentStorage, fv, language);
        
        return result;
    }
    
    /**
     * Empties the tree first, so with no result or a disposed one the tree has no items. For a
     * project that is not translating it shows the label page and stops; otherwise the language
     * columns are rebuilt before the tree, because the tree factory reads languages and
     * languagesInColumns.
     */
    private void updateValues()
    {
    	featureTree.getChildren().clear();
        
    	if (collectingResult != null && !collectingResult.isDisposed())
    	{
        	if (!isTranslating())
        	{
                pagebook.showPage(disableTranslationsPage);
                return;
        	}
        	pagebook.setCursor(waitCursor);
            
            createUpdateLanguageColumns();
            // Laying out the tree's parent makes the column layout apply the widths just set on
            // the language columns.
            viewer.getTree().getParent().layout();
            updateTreeMode();
    	}
        
        pagebook.setCursor(defaultCursor);
    }

    /**
     * Moves the value listener from the previous storage to the new one, so the project must still
     * be the one the previous storage belongs to. A null id shows the label page, and the refresh
     * makes the labels read from the new storage.
     */
    private void setCurrentStorageId(StorageID currentStorage)
    {
        if (getProject() != null && this.currentStorage != null)
        {
        	ITranslationStorageProvider.Storage storage = storageManager.getStorage(getProject(), this.currentStorage);
            if (storage != null)
                storage.removeValueChangedListener(storageChangeListener);
        }
        if (getProject() != null && currentStorage != null)
        {
        	ITranslationStorageProvider.Storage storage = storageManager.getStorage(getProject(), currentStorage);
            if (storage != null)
                storage.addValueChangedListener(storageChangeListener);
        }

        this.currentStorage = currentStorage;

        if (this.currentStorage == null)
            pagebook.showPage(disableTranslationsPage);

        viewer.refresh(); 
    }

    /**
     * Null when there is no result or the result has been disposed.
     */
    private @Nullable ITranslatingProject getCurrentProject()
    {
    	if (collectingResult != null && !collectingResult.isDisposed())
    	{
        	return collectingResult.getProject();
    	}
        
        return null;
    }
    
    private boolean isSingleLanguage()
    {
    	if (languages != null && languages.size() == 1)
    		return true;
    	
    	return false;
    }

    /**
     * Read-only when a project has no selected storage, or when the current storage has no
     * settings in the project's settings; only settings present and not marked read-only allow
     * writing.
     */
    private boolean isReadOnly()
    {
        if (currentStorage == null && getProject() != null)
            return true;

        @SuppressWarnings("null")
        StorageSettings settings = settingsManager.getSettingsOrDefault(getProject()).allStorageSettings().get(currentStorage);
        if (settings != null && !settings.isReadOnly())
        {
            return false;
        }

        return true;
    }

    /**
     * True only when a live result exists and its project reports that it is translating.
     */
    public boolean isTranslating()
    {
    	if (collectingResult != null && !collectingResult.isDisposed())
    	{
        	@Nullable ITranslatingProject project = collectingResult.getProject();
            if (project != null && project.isTranslating())
            {
                return true;
            }
            return false;
    	}
        
        return false;
    }

	/**
	 * Clicking a header sorts by that column's index and shows the comparator's direction for it
	 * on the tree.
	 */
	private SelectionListener getSelectionAdapter(TreeColumn column, int index)
	{
		SelectionListener selectionAdapter = SelectionListener.widgetSelectedAdapter(e ->
		{
			comparator.setColumn(index);
			int dir = comparator.getDirection(index);
			viewer.getTree().setSortDirection(dir);
			viewer.getTree().setSortColumn(column);
			viewer.refresh();
		});
		return selectionAdapter;
	}
	
    // creates key and value columns
    protected void createViewerColumns()
    {
    	Pair<String, String> keyColumnPair = new Pair<>(COLUNM_NAME_KEY, Messages.TranslationsView_Column_name_Key);
    	Pair<String, String> valueColumnPair = new Pair<>(COLUNM_NAME_VALUE, Messages.TranslationsView_Column_name_Value);
        List<Pair<String, String>> columnHeaders = Lists.newArrayList(keyColumnPair, valueColumnPair);
        for (int i = 0; i < columnHeaders.size(); i++)
        {        	
        	TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
            column.getColumn().setText(columnHeaders.get(i).getValue());
            
            tableColumnLayout.setColumnData(column.getColumn(), new ColumnWeightData(10, 100));
            column.getColumn().setMoveable(true);
            column.getColumn().setData(COLUMN_DATA_NAME, columnHeaders.get(i).getKey());
            if (COLUNM_NAME_VALUE.equals(columnHeaders.get(i).getKey()))
            	valueColumn = column;
            column.getColumn().addSelectionListener(getSelectionAdapter(column.getColumn(), i));
        }

        // The map is created before the first call below, because hideAllLanguageColumns iterates
        // it.
        languageColumns = Maps.newHashMap();
        createUpdateLanguageColumns();
    }

    /**
     * Rebuilds the language setup for the current project. It filters languages by the "show only"
     * preference, decides between columns and tree items, and in column mode reuses or creates a
     * column per language. Columns for languages that are no longer shown are shrunk to width
     * zero.
     */
    protected void createUpdateLanguageColumns()
    {
        if (getProject() == null)
        {
            hideAllLanguageColumns();
            return;
        }
        // An empty preference shows every interface language. Otherwise only codes listed in it
        // are kept, in the project's order.
        List<String> showOnlyLanguages = Lists.newArrayList(TranslationPreferences.getShowOnlyLanguages());
        if (!showOnlyLanguages.isEmpty())
        {
        	languages.clear();
        	for (TranslateLanguage language : getCurrentProject().getInterfaceLanguages())
        	{
        		if (showOnlyLanguages.contains(language.getLanguageCode()))
        			languages.add(language);
        	}
        }
        else
        {
        	languages.clear();
        	languages.addAll(getCurrentProject().getInterfaceLanguages());
        }
        if (translationCache != null)
        	translationCache.setLanguages(languages);
    	
    	// Columns are used while the language count is below the preference value. For a value of
    	// 4, three languages get columns and four languages become tree items.
    	languagesInColumns = languages.size() < TranslationPreferences.getShowLanguagesInTree();

        if (languages.isEmpty())
        {
            hideAllLanguageColumns();
            return;
        }
        
        // languages are shown as tree items, the value column edits them
        if (!languagesInColumns)
        {
            hideAllLanguageColumns();

            // The code map is rebuilt here too, because language tree items show their text
            // through getTranslation.
            languageCodesCache.clear();
            for (TranslateLanguage language : languages)
            {
                String languageCode = language.getLanguageCode();
                if (StringUtils.isNotEmpty(languageCode))
                    languageCodesCache.put(languageCode, language);
            }
            
            // The editing support receives the currentStorage value as it is at this moment, while
            // language columns below receive a supplier that reads the field when an edit starts.
            valueColumn.setEditingSupport(new LanguageItemViewerTextEditingSupport(viewer, 
            		collectingResult.getEditingContext(), getProject(), currentStorage));
            selectionProvider.setEnableViewerSelection(true);

        	return;
        }
        
        // in this mode the language columns do the editing
        valueColumn.setEditingSupport(null);
		// The viewer selection is forwarded only when there is a single language. With several
		// languages the selection provider is handed to each column's editing support instead.
		selectionProvider.setEnableViewerSelection(isSingleLanguage());

        // After the loop over existing columns, this set holds only the codes that still have no
        // column.
        Set<String> languageCodes = Sets.newHashSet();

        for (TranslateLanguage language : languages)
        {
        	String languageCode = language.getLanguageCode();
            languageCodes.add(languageCode);
        }

        for (Map.Entry<String, TreeViewerColumn> entry : languageColumns.entrySet())
        {
            String languageCode = entry.getKey();
            // if this language is already displayed - then do nothing
            if (languageCodes.contains(languageCode))
            {
                languageCodes.remove(languageCode);
                continue;
            }

            // hide the column of a language that is not shown anymore
            TreeViewerColumn column = entry.getValue();
            tableColumnLayout.setColumnData(column.getColumn(), new ColumnPixelData(0, false));
            column.getColumn().setWidth(0);
        }
        
        // calculate new width for cached columns
        int minimalColumnWidth = 100;
        // The free width is the tree width minus all column widths, hidden columns counting zero.
        // It is shared among the new columns but never below 100: with 300 pixels free and two new
        // languages each gets 150, and with 60 free and three new languages each gets 100.
        int width = viewer.getTree().getSize().x;
        for (int i = 0; i < viewer.getTree().getColumns().length; i++)
        {
        	TreeColumn column = viewer.getTree().getColumns()[i];
        	width = width - column.getWidth();
        }
        
        if (width > 0 && !languageCodes.isEmpty())
        {
        	width = width / languageCodes.size();
        	minimalColumnWidth = Math.max(minimalColumnWidth, width);
        }
            
        languageCodesCache.clear();
        // The project's default language is passed to every column's editing support as the source
        // language.
        TranslateLanguage sourceLanguage =
        		getCurrentProject().getDefaultLanguage();
        
        for (TranslateLanguage language : languages)
        {
        	String languageCode = language.getLanguageCode();

        	if (StringUtils.isNotEmpty(languageCode))
        		languageCodesCache.put(languageCode, language);

        	languageCodes.add(languageCode);

        	// New columns are created on first use. The header takes the presentation, or the name
        	// if the presentation is empty. The stored index is the column's position at creation,
        	// so the first language column gets 2.
        	TreeViewerColumn column = languageColumns.get(languageCode);
            if (column == null)
            {
            	column = new TreeViewerColumn(viewer, SWT.NONE);
                languageColumns.put(languageCode, column);

	            String columnText = language.getPresentation();
	            if (StringUtils.isNullOrEmpty(columnText))
	            	columnText = language.getName();
	            column.getColumn().setText(columnText);
	            column.getColumn().setMoveable(true);
	            column.getColumn().setData(COLUMN_DATA_NAME, languageCode);
	            int index = viewer.getTree().getColumnCount() - 1;
	            column.getColumn().setData(COLUMN_DATA_INDEX, index);
	            column.getColumn().addSelectionListener(getSelectionAdapter(column.getColumn(), index));
            }
            int columnIndex = (int)column.getColumn().getData(COLUMN_DATA_INDEX);
            EditingSupport editingSupport;
            // With one language no selection provider is passed; with several the columns share
            // it. Both forms read currentStorage through a supplier each time an edit starts.
            if (isSingleLanguage())
            {
            	editingSupport =  new LanguageColumnEditingSupport(viewer, columnIndex, sourceLanguage, language, collectingResult.getEditingContext(), 
            			null, getProject(), () ->
                {
                	return currentStorage;
                });
            }
            else
            {
            	editingSupport =  new LanguageColumnEditingSupport(viewer, columnIndex, sourceLanguage, language, collectingResult.getEditingContext(), 
            			selectionProvider, getProject(), () ->
                {
                	return currentStorage;
	            });
            }
            column.setEditingSupport(editingSupport);
            column.getColumn().setImage(SharedImages.getLanguageFlagImage(getProject(), languageCode));
            // A column hidden earlier carries zero-pixel data. The column data is cleared, a zero
            // width is raised to the computed minimum, and then weight 20 (minimum 100) is applied
            // so the column appears again.
            tableColumnLayout.setColumnData(column.getColumn(), null);
            if (column.getColumn().getWidth() == 0)
            	column.getColumn().setWidth(minimalColumnWidth);
            tableColumnLayout.setColumnData(column.getColumn(), new ColumnWeightData(20, 100));
        }
		// Setting the label provider again makes the viewer refresh its labels for the changed set
		// of columns.
		viewer.setLabelProvider(labelProvider);    
    }

    /**
     * Hides every language column with zero-pixel layout data and zero width; the columns stay in
     * the map for reuse.
     */
    protected void hideAllLanguageColumns()
    {
        for (Map.Entry<String, TreeViewerColumn> entry : languageColumns.entrySet())
        {
            TreeViewerColumn column = entry.getValue();
            tableColumnLayout.setColumnData(column.getColumn(), new ColumnPixelData(0, false));
            column.getColumn().setWidth(0);
        }
    }
    
    /**
     * The flat mode action is created before the hierarchical one, so the hierarchical listener,
     * which can fire when its initial state is applied, finds flatModeAction set.
     */
    protected void createActions()
    {
        createShowInterfaceAction();
        createShowModelAction();
        createShowComputedAction();
        createHideFilledTranslationAction();
        createRefreshAction();
        createShowChildObjectsAction();
        createShowSubresourcesAction();
        createShowAllValuesAction();
        createExpandAllAction();
        createCollapseAllAction();
        createDefaultStorageAction();
        createFlatModeAction();
        createHierarhicalModeAction();
        createPinTranslationViewAction();
        createPreferencesAction();
        createCopyAction();
        createPasteAction();
        createFindAction();
        createDeleteAction();
    }
    
    /**
     * The storage submenu is emptied and refilled by fillStorageMenu each time it opens, so its
     * items follow the current project and storage.
     */
    private void createMenu()
    {
        IMenuManager mgr = getViewSite().getActionBars().getMenuManager();
        mgr.add(new Separator("wbStart")); //$NON-NLS-1$
        mgr.add(refreshAction);
        mgr.add(new Separator("group.showIn"));
        mgr.add(showInterfaceAction);
        mgr.add(showModelAction);
        mgr.add(showComputedAction);
        mgr.add(hideFilledTranslationAction);
        mgr.add(showChildObjectsAction);         
        mgr.add(showSubresourcesAction);
        mgr.add(showAllValuesAction);
        mgr.add(new Separator(GROUP_SHOW));
        mgr.add(expandAllAction);
        mgr.add(collapseAllAction);
        mgr.add(new Separator(GROUP_STORAGE));

        MenuManager storageMenuMgr = new MenuManager(
                Messages.TranslationsView_Menu_Translation_Storage_name, GROUP_TRANSLATION_STORAGE);
        storageMenuMgr.setRemoveAllWhenShown(true);
        storageMenuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager mgr)
            {
                fillStorageMenu(mgr);
            }
        });
        mgr.add(storageMenuMgr);

        mgr.add(new Separator("show.ext"));
        mgr.add(flatModeAction);
        mgr.add(hierarhicalModeAction);
        mgr.add(new Separator("pin.group"));
        mgr.add(pinTranslationViewAction);
        mgr.add(new Separator("additions"));
        mgr.add(new Separator(GROUP_PREFERENCES));
        mgr.add(preferencesAction);
        mgr.add(new Separator("wbEnd"));
    }

    private void createToolbar()
    {   
        IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();
        mgr.add(showInterfaceAction);
        mgr.add(showModelAction);
        mgr.add(showComputedAction);
        mgr.add(hideFilledTranslationAction);
        mgr.add(pinTranslationViewAction);
    }

    /**
     * The context menu is rebuilt on every show and registered with the site so other plug-ins can
     * add items to its "additions" group.
     */
    private void createContextMenu()
    {
        MenuManager menuMgr = new MenuManager();
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(mgr -> fillContextMenu(mgr));
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, viewer);
    }

	/**
	 * Routes the workbench Find, Copy, Paste and Delete commands to this view's actions. The Del
	 * key pressed with no modifiers also runs delete, but only while the action is enabled.
	 */
	private void hookGlobalActions() {
		IActionBars bars = getViewSite().getActionBars();
        bars.setGlobalActionHandler(ActionFactory.FIND.getId(), findAction);
        bars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
        bars.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);
        bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteTranslationAction);
        viewer.getControl().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if (event.character == SWT.DEL && event.stateMask == 0 && deleteTranslationAction.isEnabled()) {
					deleteTranslationAction.run();
				}
			}
		});
	}    
    
    private void fillContextMenu(IMenuManager mgr)
    {
        mgr.add(new Separator("wbStart")); //$NON-NLS-1$
        mgr.add(refreshAction);
        mgr.add(new Separator("group.showIn"));
        mgr.add(new Separator(GROUP_SHOW));
        mgr.add(expandAllAction);
        mgr.add(collapseAllAction);
        mgr.add(new Separator("show.ext"));

        mgr.add(copyAction);
        mgr.add(pasteAction);
        mgr.add(findAction);
        mgr.add(new Separator());
        mgr.add(deleteTranslationAction);
        
        mgr.add(new Separator("additions"));
        mgr.add(new Separator("wbEnd"));
    }

    /**
     * The default storage item is reset on every show. While translating, its text comes from the
     * edit storage presentation, or a default message if that is blank, and it is checked when the
     * edit storage is current. One radio item is added per read storage; otherwise the default
     * item is shown checked and disabled.
     */
    private void fillStorageMenu(IMenuManager mgr)
    {
        mgr.add(defaultStorageAction);
        defaultStorageAction.setChecked(false);
        defaultStorageAction.setEnabled(true);

        mgr.add(new Separator());

        if (isTranslating())
        {
            ProjectStorageSettings settings = settingsManager.getSettingsOrDefault(getProject());
            String defaultPresentation = settings.getEdit().getPresentation();
            if (StringUtils.isBlank(defaultPresentation))
                defaultPresentation = Messages.TranslationsView_DefaultStorageAction_name;
            defaultStorageAction.setText(defaultPresentation);
            @SuppressWarnings("null")
            StorageID current = settings.getEdit().getStorageId();
            defaultStorageAction.setChecked(current.equals(currentStorage));

            for (StorageSettings storageSetting : settings.getReadStorageSettings())
            {
                // Because its listener is attached in the constructor, setting the current
                // storage's item checked also calls setCurrentStorageId with that same id.
                IAction storageAction = new StorageAction(storageSetting);
                storageAction.setChecked(storageSetting.getStorageId().equals(currentStorage));
                mgr.add(storageAction);
            }
        }
        else
        {
            defaultStorageAction.setChecked(true);
            defaultStorageAction.setEnabled(false);
        }

        mgr.add(new GroupMarker("additions"));
    }

    /**
     * Pinning unregisters the view from the collecting service, so no status changes reach it and
     * its content stays fixed; unpinning registers it again. Both cases update the content
     * description.
     */
    private void createPinTranslationViewAction()
    {
    	pinTranslationViewAction = new PinTranslationViewAction();
        pinTranslationViewAction.addPropertyChangeListener(new IPropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                if (!"checked".equals(event.getProperty())) //$NON-NLS-1$
                    return;

                if (Boolean.TRUE.equals(event.getNewValue()))
                {
                    collectingService.removeRequester(TranslationsView.this);
                }
                else
                {
                    collectingService.addRequester(TranslationsView.this, getSite().getWorkbenchWindow());
                }
                // update view description
                updateContentDescription();
            }
        });
    }

    /**
     * While pinned, the description names the part whose selection produced the result; otherwise
     * it is cleared. The property event makes the workbench show the new description.
     */
    private void updateContentDescription()
    {
        if (isPinned() && collectingResult != null && collectingResult.getSelectedPart() != null)
        {
            String title = collectingResult.getSelectedPart().getTitle();
            setContentDescription(MessageFormat.format(Messages.TranslationsView_Content_Description, title));
        }
        else
        {
            setContentDescription(""); //$NON-NLS-1$
        }

        firePropertyChange(IWorkbenchPartConstants.PROP_CONTENT_DESCRIPTION);
    }

    /**
     * Rebuilds the tree from the current result in flat or hierarchical form. The new items are
     * new objects, so the old selection is matched by its feature value, and a matched item forces
     * expansion so it becomes visible.
     */
    private void updateTreeMode()
    {
    	pagebook.setCursor(waitCursor);
    	
    	final ITreeItem sel = featureTree.getSelection();
    	featureTree.getChildren().clear();
        
    	final boolean isHierarhical = hierarhicalModeAction.isChecked();
    	// With no live result the tree stays empty, but the selection and refresh steps below
    	// still run.
    	if (collectingResult != null && !collectingResult.isDisposed())
    	{
            treeFactory.fillUpTree(featureTree, collectingResult.getValues(), isHierarhical);
    	}
        
        boolean expand = TranslationPreferences.getKeyTreeExpanded();
        
        if (sel instanceof IFeatureValueItem)
        {
        	FeatureValue fv = ((IFeatureValueItem)sel).getFeatureValue();
        	final ITreeItem newSel = findFeatureTreeItem(fv);
        	featureTree.setSelection(newSel);
        	if (newSel != null)
        	{
        		expand = true;
        		viewer.setSelection(new StructuredSelection(newSel));
        	}
        }

        viewer.getControl().setRedraw(false);
        viewer.refresh();
        if (expand)
            viewer.expandAll();
        viewer.getControl().setRedraw(true);

        pagebook.setCursor(defaultCursor);
    }
    
    /**
     * Breadth-first search from the root's children, so when several items hold equal feature
     * values the one nearest the root is returned; null when nothing matches or fv is null.
     */
    private @Nullable ITreeItem findFeatureTreeItem(FeatureValue fv)
    {
    	if (fv == null)
    		return null;
    	
    	List<ITreeItem> find = Lists.newArrayList();
    	find.addAll(featureTree.getChildren());
    	while(!find.isEmpty())
    	{
    		ITreeItem item = find.get(0);
    		find.remove(0);

    		if (item instanceof IFeatureValueItem && fv.equals(((IFeatureValueItem)item).getFeatureValue()))
    		{
    			return item;
    		}
    		
    		if (item instanceof ITreeItemContainer)
    			find.addAll(((ITreeItemContainer)item).getChildren());
    	}
    	
    	return null;
    }
    
    private void createPreferencesAction()
    {
        preferencesAction = new Action(Messages.TranslationsView_PreferenceAction_name)
        {
            @Override
            public void run()
            {
                PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getSite().getShell(), PREFERENCE_PAGE_ID,
                        null, null);
                dialog.open();
            }
        };
        preferencesAction.setToolTipText(Messages.TranslationsView_PreferenceAction_ToolTip);
        preferencesAction.setImageDescriptor(TransSharedImages.getImageDescriptor("com.e1c.langtool.ui/elcl16/translations_settings.png"));
    }

    /**
     * Any change to this radio's checked state rebuilds the tree, so choosing Flat (which unchecks
     * this action through the flat listener) also rebuilds it. Afterwards the flat action is
     * forced to the opposite state, and the equality check stops the two listeners from toggling
     * each other again.
     */
    private void createHierarhicalModeAction()
    {
    	hierarhicalModeAction = new Action(Messages.TranslationsView_HierarhicalModeAction_name, IAction.AS_RADIO_BUTTON)
        {
        };
        hierarhicalModeAction.addPropertyChangeListener(new IPropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                if ("checked".equals(event.getProperty())) //$NON-NLS-1$
                {
                    updateTreeMode();
                    if (flatModeAction != null && hierarhicalModeAction.isChecked() == flatModeAction.isChecked())
                        flatModeAction.setChecked(!hierarhicalModeAction.isChecked());
                }
            }
        });
        hierarhicalModeAction.setToolTipText(Messages.TranslationsView_HierarhicalModeAction_ToolTip);
        hierarhicalModeAction.setImageDescriptor(TransSharedImages.getImageDescriptor("com.e1c.langtool.ui/elcl16/hierarchical_mode.png"));
        // The initial mode comes from preferences; the flat action below starts in the opposite
        // state.
        hierarhicalModeAction.setChecked(TranslationPreferences.getKeyTreeHierarchical());
    }

    private void createFlatModeAction()
    {
        flatModeAction = new Action(Messages.TranslationsView_FlatModeAction_name, IAction.AS_RADIO_BUTTON)
        {
        };
        flatModeAction.addPropertyChangeListener(new IPropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                if ("checked".equals(event.getProperty())) //$NON-NLS-1$
                    if (hierarhicalModeAction != null && hierarhicalModeAction.isChecked() == flatModeAction.isChecked())
                        hierarhicalModeAction.setChecked(!flatModeAction.isChecked());
            }
        });
        flatModeAction.setToolTipText(Messages.TranslationsView_FlatModeAction_ToolTip);
        flatModeAction.setImageDescriptor(TransSharedImages.getImageDescriptor("com.e1c.langtool.ui/elcl16/flat_mode.png"));
        flatModeAction.setChecked(!TranslationPreferences.getKeyTreeHierarchical());
    }

    /**
     * Collapse and expand act only on the viewer and do not recollect.
     */
    private void createCollapseAllAction()
    {
        collapseAllAction = new Action(Messages.TranslationsView_CollapseAllAction_name)
        {
            @Override
            public void run()
            {
                viewer.collapseAll();
            }
        };
        collapseAllAction.setToolTipText(Messages.TranslationsView_CollapseAllAction_ToolTip);
        collapseAllAction.setImageDescriptor(TransSharedImages.getImageDescriptor("com.e1c.langtool.ui/elcl16/collapse_all.gif"));
    }

    private void createExpandAllAction()
    {
        expandAllAction = new Action(Messages.TranslationsView_ExpandAllAction_name)
        {
            @Override
            public void run()
            {
                viewer.expandAll();
            }
        };
        expandAllAction.setToolTipText(Messages.TranslationsView_ExpandAllAction_ToolTip);
        expandAllAction.setImageDescriptor(TransSharedImages.getImageDescriptor("com.e1c.langtool.ui/elcl16/expand_all.gif"));
    }

    /**
     * The show toggles below recollect when changed, and their starting states come from
     * preferences.
     */
    private void createShowAllValuesAction()
    {
        showAllValuesAction = new ToggleUpdateValueAction(Messages.TranslationsView_ShowAllAction_name);
        showAllValuesAction.setToolTipText(Messages.TranslationsView_ShowAllAction_ToolTip);
        showAllValuesAction.setChecked(TranslationPreferences.getShowAllValues());
    }

    private void createShowSubresourcesAction()
    {
        showSubresourcesAction = new ToggleUpdateValueAction(Messages.TranslationsView_ShowSubresourcesAction_name);
        showSubresourcesAction.setToolTipText(Messages.TranslationsView_ShowSubresourcesAction_ToolTip);
        showSubresourcesAction.setChecked(TranslationPreferences.getShowSubresources());
    }

    private void createShowChildObjectsAction()
    {
        showChildObjectsAction = new ToggleUpdateValueAction(Messages.TranslationsView_ShowChildObjectsAction_name);
        showChildObjectsAction.setToolTipText(Messages.TranslationsView_ShowChildObjectsAction_ToolTip);
        showChildObjectsAction.setChecked(TranslationPreferences.getShowChildObjects());
    }

    /**
     * Asks the service to collect again for the current result; a pinned view, or one with no live
     * result, does nothing. The action is disabled until an UPDATED status arrives.
     */
    private void createRefreshAction()
    {
        refreshAction = new Action(Messages.TranslationsView_RefreshAction_name)
        {
            @Override
            public void run()
            {
                if (!isPinned())
            		if (collectingResult != null && !collectingResult.isDisposed())
                		collectingService.refresh(TranslationsView.this, collectingResult);
            }
        };
        refreshAction.setToolTipText(Messages.TranslationsView_RefreshAction_ToolTip);
        refreshAction.setImageDescriptor(TransSharedImages.getImageDescriptor("com.e1c.langtool.ui/elcl16/refresh.png"));
    }
    
    /**
     * Changes only the filter and refreshes the viewer, without collecting again.
     */
    private void createHideFilledTranslationAction()
    {
        hideFilledTranslationAction = new ToggleAction(Messages.TranslationsView_HideFilledTranslationAction_name)
        {
            @Override
            public void run()
            {
            	pagebook.setCursor(waitCursor); 
            	viewer.getControl().setRedraw(false);
            	
                searchFilter.setCheckFilledTranslation(isChecked());
                viewer.refresh();
                if (TranslationPreferences.getKeyTreeExpanded())
                    viewer.expandAll();
                
                pagebook.setCursor(defaultCursor);
                viewer.getControl().setRedraw(true);
            }
        };
        hideFilledTranslationAction.setToolTipText(Messages.TranslationsView_HideFilledTranslationAction_ToolTip);
        hideFilledTranslationAction.setImageDescriptor(TransSharedImages.getImageDescriptor("com.e1c.langtool.ui/elcl16/hide_filled_translation.png"));
        hideFilledTranslationAction.setChecked(TranslationPreferences.getHideFilledTranslation());

        // setChecked does not invoke run, so the filter flag is set here to match the initial
        // state taken from preferences.
        searchFilter.setCheckFilledTranslation(hideFilledTranslationAction.isChecked());
    }

    
    /**
     * When checked, the collecting parameters ask for CollectModelType.ANY; otherwise NONE.
     */
    private void createShowComputedAction()
    {
        showComputedAction = new ToggleUpdateValueAction(Messages.TranslationsView_ShowAnyExtraStringsAction_name);
        showComputedAction.setToolTipText(Messages.TranslationsView_ShowAnyExtraStringsAction_ToolTip);
        showComputedAction.setImageDescriptor(TransSharedImages.getImageDescriptor("com.e1c.langtool.ui/elcl16/show_any.png"));
        showComputedAction.setChecked(TranslationPreferences.getShowComputed());
    }

    /**
     * Display model-string
     */
    private void createShowModelAction()
    {
        showModelAction = new ToggleUpdateValueAction(Messages.TranslationsView_ShowModelAction_name);
        showModelAction.setToolTipText(Messages.TranslationsView_ShowModelAction_ToolTip);
        showModelAction.setImageDescriptor(TransSharedImages.getImageDescriptor("com.e1c.langtool.ui/elcl16/show_model.png"));
        showModelAction.setChecked(TranslationPreferences.getShowModel());
    }

    /**
     * Display interface-string
     */
    private void createShowInterfaceAction()
    {
        showInterfaceAction = new ToggleUpdateValueAction(Messages.TranslationsView_ShowInterfaceAction_name);
        showInterfaceAction.setToolTipText(Messages.TranslationsView_ShowInterfaceAction_ToolTip);
        showInterfaceAction.setImageDescriptor(TransSharedImages.getImageDescriptor("com.e1c.langtool.ui/elcl16/show_interface.png"));
        showInterfaceAction.setChecked(TranslationPreferences.getShowInterface());
    }

    /**
     * Switches the view to the project's edit storage
     */
    private void createDefaultStorageAction()
    {
        defaultStorageAction = new Action(Messages.TranslationsView_DefaultStorageAction_name, IAction.AS_RADIO_BUTTON)
        {
            @Override
            public void run()
            {
                if (getProject() != null)
                {
                    ProjectStorageSettings settings = settingsManager.getSettingsOrDefault(getProject());

                    setCurrentStorageId(settings.getEdit().getStorageId());
                }
            }
        };
        defaultStorageAction.setToolTipText(Messages.TranslationsView_DefaultStorageAction_ToolTip);
        defaultStorageAction.setChecked(true);
    }

    /**
     * Copy, paste and delete track the viewer's own selection, not the QuerySelectionProvider
     * registered with the site.
     */
    private void createCopyAction()
    {
        // pass viewer to get selections
        copyAction = new CopyAction(viewer);
    }

    private void createPasteAction()
    {
        pasteAction = new PasteAction(viewer);
    }

    /**
     * Only moves focus to the search box; the search itself runs from the box's modify listener.
     */
    private void createFindAction()
    {
    	findAction = new Action(Messages.TranslationsView_FindAction_name)
        {
            @Override
            public void run()
            {
                searchText.setFocus();
            }
        };
        findAction.setToolTipText(Messages.TranslationsView_FindAction_ToolTip);
    }

    private void createDeleteAction()
    {
    	deleteTranslationAction = new DelecteAction(viewer);
    }
    
    /**
     * Null whenever there is no live collecting result.
     */
    private @Nullable IProject getProject()
    {
        if (getCurrentProject() == null)
            return null;

        return getCurrentProject().getProject();
    }
    
    /*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#getAdapter(java.lang.Class)
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter) {

		// An IResource request that the project satisfies returns the project.
		if (IResource.class.isAssignableFrom(adapter)) {
			// The project is returned only when it is an instance of the requested type; a
			// TranslationSource request returns the result's source object whenever a result is
			// held.
			if (adapter.isInstance(getProject()))
				return adapter.cast(getProject());
		} else if (TranslationSource.class.isAssignableFrom(adapter)) {
			if (collectingResult != null)
				return adapter.cast(collectingResult.getSourceObject());
		}

		return super.getAdapter(adapter);
	}

	/**
	 * Chooses the item shape for each feature value from the language mode. One language gives an
	 * item that edits it directly; tree mode gives a container with one child per language; column
	 * mode uses the default item. It reads languages and languagesInColumns, so
	 * createUpdateLanguageColumns must run first.
	 */
	private class ViewerTreeFactory extends AbstractTreeFactory {
		@Override
		public IFeatureValueItem createFeatureValueItem(ITreeItem parent, FeatureValue value, int skipKeySegments)
		{
			if (getCurrentProject() == null)
				return super.createFeatureValueItem(parent, value, skipKeySegments);
			
			IFeatureValueItem item;
			TranslateLanguage sourceLanguage = getCurrentProject().getDefaultLanguage();
	        if (isSingleLanguage())
	        {
	        	TranslateLanguage language = languages.get(0);
	    		item = new SingleLanguageFeatureValueItem(parent, value, skipKeySegments, sourceLanguage, language,
	    				collectingResult.getEditingContext(), getProject(), currentStorage, storageManager, registry);
	        }
	        else if (!languagesInColumns)
	        {
    			item = new ContainerFeatureValueItem(parent, value, skipKeySegments);
    			ITreeItemContainer container = (ITreeItemContainer)item;
    			boolean isModel = value.getContextKey().getFeatureSettings().isModel();
    	        for (TranslateLanguage language : languages)
    	        {
    	        	// Model features get no child for languages whose option is INTERFACE_ONLY.
    	        	if (isModel && TranslationOption.INTERFACE_ONLY == language.getOption())
    	        		continue;
    	        	ITreeItem subItem = new LanguageFeatureValueItem(item, value, skipKeySegments, sourceLanguage, language,
    	        			collectingResult.getEditingContext(), currentStorage, getProject(), storageManager, registry);
    	        	container.getChildren().add(subItem);
    	        }
	        }
	        else
	        {
	    		item = super.createFeatureValueItem(parent, value, skipKeySegments);
	        }

			return item;
		}
	}
    
    /**
     * Check-box action whose run asks the collecting service to collect again. The checked state
     * has already changed when run is called, so the parameters report the new value.
     */
    private class ToggleUpdateValueAction extends Action
    {
        public ToggleUpdateValueAction(String title)
        {
            super(title, IAction.AS_CHECK_BOX);
        }
        
        @Override
        public void run()
        {
        	if (collectingResult != null && !collectingResult.isDisposed())
        	{
    			collectingService.refresh(TranslationsView.this, collectingResult);
        	}
        }
    }

    /**
     * Check-box action with no behaviour of its own; instances override run.
     */
    private class ToggleAction extends Action
    {
        public ToggleAction(String title)
        {
            super(title, IAction.AS_CHECK_BOX);
        }
    }

    /**
     * Reacts only to changes in the current storage for keys present in the result. The refresh is
     * posted with asyncExec and checks again that the tree still exists.
     */
    private class StorageValueChangedListener implements IStorageValueChangedListener
    {
        @Override
        public void changed(StorageValueChangeEvent event)
        {
            if (collectingResultIsEmpty() 
            		|| !eventHasCurrentStorageID(event) || !collectingResultHasTranslationKey(event)
                    || viewer.getTree().isDisposed())
                return;

            Display display = viewer.getTree().getDisplay();
            // The view may close before the posted refresh runs.
            if (!display.isDisposed())
                display.asyncExec(() -> {
                    if (!viewer.getTree().isDisposed())
                        viewer.refresh();
                });
        }

        /**
         * A FeatureValue key must equal one of the collected values; any other key is compared
         * with each value's context key.
         */
        private boolean collectingResultHasTranslationKey(StorageValueChangeEvent event)
        {
            TranslationKey key = event.getTranslationKey();
            if (key instanceof FeatureValue)
            {
                return collectingResult.getValues().contains(key);
            }
            else
            {
                return collectingResult.getValues().stream().anyMatch(v -> v.getContextKey().equals(key));
            }
        }

        private boolean collectingResultIsEmpty()
        {
            return collectingResult == null || collectingResult.getValues().isEmpty();
        }

        private boolean eventHasCurrentStorageID(StorageValueChangeEvent event)
        {
            return currentStorage != null && event.getStorageID().equals(currentStorage);
        }
    }

    /**
     * Radio item for one read storage; any change of its "checked" property switches the view to
     * that storage.
     */
    private class StorageAction extends Action
    {
        private final StorageID storageId;

        protected StorageAction(StorageSettings storageSetting)
        {
            super(storageSetting.getPresentation(), IAction.AS_RADIO_BUTTON);
            storageId = storageSetting.getStorageId();

            addPropertyChangeListener(new IPropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent event)
                {
                    if ("checked".equals(event.getProperty())) //$NON-NLS-1$
                        setCurrentStorageId(storageId);
                }
            });
        }
    }
    
	/**
	 * Copies translations from the single copied feature value item into each selected item after
	 * the user confirms. Nothing happens without a result or storage, when no feature value item
	 * was copied, or when the current storage is read-only; the copied item is skipped as a
	 * target.
	 */
	private class PasteAction extends SelectionProviderAction {
		protected PasteAction(ISelectionProvider provider) {
			super(provider, Messages.TranslationsView_PasteAction_name);
			setToolTipText(Messages.TranslationsView_PasteAction_ToolTip);
			ISharedImages sharedImages = getSite().getWorkbenchWindow().getWorkbench().getSharedImages();
			setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
			setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
			setEnabled(false);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.actions.SelectionProviderAction#run()
		 */
		@Override
		public void run() {
			if (getStructuredSelection().isEmpty() || !isEnabled() 
					|| collectingResult == null || currentStorage == null)
				return;
			
			IEditingContext context = collectingResult.getEditingContext();
			
			// SHEET style attaches the dialog to the view's shell where the platform supports it.
			// With several targets the confirm button reads "Yes to all".
			MessageDialog dialog = new MessageDialog(getViewSite().getShell(),
					Messages.TranslationsView_Replace_question_title, null,
					Messages.TranslationsView_Replace_question_text, MessageDialog.QUESTION, 0, 
					new String[] {getStructuredSelection().size() > 1 ? IDialogConstants.YES_TO_ALL_LABEL : IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}) {
				@Override
				protected int getShellStyle() {
					return super.getShellStyle() | SWT.SHEET;
				}
			};
			
			getViewSite().getShell().getDisplay().syncExec(() -> dialog.open());
			int result = dialog.getReturnCode();

			// The return code is the index of the pressed button. Only Yes (index 0) goes on; No
			// and a dismissed dialog (-1) stop here.
			if (result != 0)
				return;
			
			// The source is the first feature value item in the local selection transfer, which
			// CopyAction fills.
			IFeatureValueItem source = null;
			ISelection copiedSelection = LocalSelectionTransfer.getTransfer().getSelection();
			if (copiedSelection instanceof IStructuredSelection) 
			{
				for (Object sel : ((IStructuredSelection)copiedSelection)) 
				{
					if (sel instanceof IFeatureValueItem) 
					{
						source = (IFeatureValueItem)sel;
						break;
					}
				}
			}
			if (source == null || isReadOnly())
				return;

			for (Object sel : getStructuredSelection()) 
			{
				if (source.equals(sel))
					continue;
	
				if (sel instanceof IFeatureValueItem) 
				{
					copyTranslation(context, currentStorage, source, (IFeatureValueItem)sel);
				}
			}
		}

		/**
		 * A language item as source gives one text, taken for its language. A target that is not a
		 * language item gets, for every shown language valid for its feature, either that one text
		 * or the source's text in the same language. A language item as target gets only its own
		 * language. For example, a German item pasted onto a plain item writes the German text
		 * into each valid language.
		 */
		private void copyTranslation(IEditingContext context, StorageID storageId, IFeatureValueItem source, IFeatureValueItem target) 
		{
			boolean singleLanguageSource = (source instanceof LanguageFeatureValueItem);
			FeatureValue fv = target.getFeatureValue();
			String translation = null;
			if (singleLanguageSource)
			{
				TranslateLanguage language = ((LanguageFeatureValueItem)source).getLanguage();
				translation = context.getTranslation(storageId, source.getFeatureValue(), language);
			}
			
			if (!(target instanceof LanguageFeatureValueItem)) 
			{
		        for (TranslateLanguage language : languages)
		        {
		        	if (!singleLanguageSource)
		        		translation = context.getTranslation(storageId, source.getFeatureValue(), language);
		        	if (TranslationUtils.isValidFeatureForLanguage(fv.getContextKey().getFeatureSettings(), language))
		        		context.setTranslation(storageId, fv, language, translation);
		        }
		        return;
			}
			
			TranslateLanguage language = ((LanguageFeatureValueItem)target).getLanguage();
			if (!singleLanguageSource)
				translation = context.getTranslation(storageId, source.getFeatureValue(), language);
			context.setTranslation(storageId, fv, language, translation);
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.actions.SelectionProviderAction#selectionChanged(org.eclipse.jface.viewers.IStructuredSelection)
		 */
		@SuppressWarnings("null")
		@Override
		public void selectionChanged(IStructuredSelection selection) {
			boolean enabled = false;
			if (!selection.isEmpty() && !viewer.isCellEditorActive()) 
			{
				boolean couldPaste = false;
				for (Object item : selection)
				{
					if (item instanceof IFeatureValueItem) 
					{
						couldPaste = true;
						break;
					}
				}
				TransferData[] available = clipboard.getAvailableTypes();
				for (int i = 0; i < available.length && couldPaste; i++) 
				{
				    if (TextTransfer.getInstance().isSupportedType(available[i])) 
				    {
						ISelection copiedSelection = LocalSelectionTransfer.getTransfer().getSelection();
						if (copiedSelection instanceof IStructuredSelection && !copiedSelection.isEmpty()) 
						{
							// enabled only when exactly one feature value was copied
							for (Object sel : ((IStructuredSelection)copiedSelection)) 
							{
								if (sel instanceof IFeatureValueItem) 
								{
									if (enabled)
									{
										enabled = false;
										break;
									}
									enabled = true;
								}
							}
						}
						break;
				    }
				}
			}
			setEnabled(enabled);
		}
	}

    /**
     * Picks text and images by the COLUMN_DATA_NAME of the column; images appear only in the key
     * column.
     */
    private class NlsLableProvider extends BaseLabelProvider implements ITableLabelProvider
    {
		@Override
		public Image getColumnImage(Object element, int columnIndex)
		{
            String columnName = (String)viewer.getTree().getColumn(columnIndex).getData(COLUMN_DATA_NAME);
			if (COLUNM_NAME_KEY.equals(columnName))
			{
	            if (element instanceof LanguageFeatureValueItem)
                {
                    if (getProject() == null)
                    {
                        return SharedImages.getImage("com.e1c.langtool.flags.ui/obj16/default.png"); //$NON-NLS-1$
                    }
                    String languageCode = ((LanguageFeatureValueItem)element).getTargetLanguage();
                    return SharedImages.getLanguageFlagImage(getProject(), languageCode);
                }
	        	else if (element instanceof IFeatureValueItem)
	        	{
	        		FeatureValue featureValue = ((IFeatureValueItem)element).getFeatureValue();
                    // The checks run in order, so a computed value gets a computed icon before the
                    // unknown check is made, and a unique non-interface value gets the key icon
                    // before the plain model icon.
                    if (featureValue.isComputedValue() && !featureValue.getContextKey().getFeatureSettings().isInterface())
                    	return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_model_computed_obj.png");
                    if (featureValue.isComputedValue() && featureValue.getContextKey().getFeatureSettings().isInterface())
                    	return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_interface_computed_obj.png");
                    if (featureValue.isUnknown())
                        return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_model_unknown_obj.png");
                    if (!featureValue.getContextKey().getFeatureSettings().isInterface()
                    		&& featureValue.getContextKey().getFeatureSettings().isUnique())
                        return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_model_key_obj.png");
                    if (!featureValue.getContextKey().getFeatureSettings().isInterface())
                        return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_model_obj.png");
                    if (featureValue.getContextKey().getFeatureSettings().isInterface())
                        return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_interface_obj.png");
		        }
				else if (element instanceof GroupItem)
	        	{
	                return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_group_obj.png");
	        	}
	        	else if (element instanceof ResourceItem)
	        	{
	                return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_resource_obj.png");
	        	}
			}
			return null;
		}

		/**
		 * The key column shows each item's presentation. The value column shows a language item's
		 * translation in its target language and, for other feature items, the source string. Any
		 * other column is named by a language code and shows the translation in that language.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex)
		{
            String result = null;
            String columnName = (String)viewer.getTree().getColumn(columnIndex).getData(COLUMN_DATA_NAME);
            
            switch (columnName) {
			case COLUNM_NAME_KEY: {
				if (element instanceof ITreeItem)
					result = ((ITreeItem) element).getPresentation();
				return result != null ? result : "";
			}
			case COLUNM_NAME_VALUE: {
				if (element instanceof LanguageFeatureValueItem) {
					FeatureValue fv = ((LanguageFeatureValueItem) element).getFeatureValue();
					return getTranslation(fv, ((LanguageFeatureValueItem) element).getTargetLanguage());
				} else if (element instanceof IFeatureValueItem) {
					result = ((IFeatureValueItem) element).getFeatureValue().getContextKey().getValue();
				}
				return result != null ? result : "";
			}
			default: {
				// language columns are named by language code
				if (element instanceof IFeatureValueItem) {
					FeatureValue fv = ((IFeatureValueItem) element).getFeatureValue();
					result = getTranslation(fv, columnName);
				}
				return result != null ? result : "";
			}
			}
    	}
    }
    
	/**
	 * Deletes translations from the current storage after confirmation. A language item loses only
	 * its language, while any other feature item loses every shown language valid for its feature;
	 * languages hidden by the "show only" preference are left untouched.
	 */
	private class DelecteAction extends SelectionProviderAction {
		protected DelecteAction(ISelectionProvider provider) {
			super(provider, Messages.TranslationsView_DeleteAction_name);
			setToolTipText(Messages.TranslationsView_DeleteAction_ToolTip);
			ISharedImages sharedImages = getSite().getWorkbenchWindow().getWorkbench().getSharedImages();
			setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
			setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
			setEnabled(false);
		}
	
		/* (non-Javadoc)
		 * @see org.eclipse.ui.actions.SelectionProviderAction#run()
		 */
		@Override
		public void run() {
			if (getStructuredSelection().isEmpty() || !isEnabled()
					|| getProject() == null || currentStorage == null
					|| collectingResult == null)
				return;
			
			IEditingContext context = collectingResult.getEditingContext();
			
			MessageDialog dialog = new MessageDialog(getViewSite().getShell(),
					Messages.TranslationsView_Delete_question_title, null, Messages.TranslationsView_Delete_question_text,
					MessageDialog.QUESTION, 0, new String[] { 
							getStructuredSelection().size() > 1 ? IDialogConstants.YES_TO_ALL_LABEL : IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }) {
				@Override
				protected int getShellStyle() {
					return super.getShellStyle() | SWT.SHEET;
				}
			};
			
			getViewSite().getShell().getDisplay().syncExec(() -> dialog.open());
			int result = dialog.getReturnCode();

			if (result != 0)
				return;
		
			for(Object sel : getStructuredSelection())
			{
				if (sel instanceof LanguageFeatureValueItem) {
					LanguageFeatureValueItem item = (LanguageFeatureValueItem)sel;
					TranslateLanguage language = item.getLanguage();
					if (TranslationUtils.isValidFeatureForLanguage(item.getFeatureValue().getContextKey().getFeatureSettings(), language))
						context.removeTranslation(currentStorage, item.getFeatureValue(), language);
				}
				else if (sel instanceof IFeatureValueItem)
				{
					FeatureValue fv = ((IFeatureValueItem)sel).getFeatureValue();
			        for (TranslateLanguage language : languages)
			        	if (TranslationUtils.isValidFeatureForLanguage(fv.getContextKey().getFeatureSettings(), language))
			        		context.removeTranslation(currentStorage, fv, language);
				}
			}			
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.actions.SelectionProviderAction#selectionChanged(org.eclipse.jface.viewers.IStructuredSelection)
		 */
		@Override
		public void selectionChanged(IStructuredSelection selection) {
			// Enabled while no cell editor is active and at least one selected element is a
			// feature value item.
			if (selection.isEmpty() || viewer.isCellEditorActive())
			{
				setEnabled(false);
				return;
			}
				
			for(Object sel : selection)
			{
				if (sel instanceof IFeatureValueItem)
				{
					setEnabled(true);	
					return;
				}
			}
			setEnabled(false);
		}
	}

	/**
	 * Puts the selection on the clipboard in two forms: the items themselves through the local
	 * selection transfer, for PasteAction, and text joined with ", ". The text is each feature
	 * value's source string or, for other items, their presentation; empty values are left out.
	 * For example, selecting values "OK" and "Cancel" copies "OK, Cancel".
	 */
	private class CopyAction extends SelectionProviderAction {
		protected CopyAction(ISelectionProvider provider) {
			super(provider, Messages.TranslationsView_CopyAction_name);
			setToolTipText(Messages.TranslationsView_CopyAction_ToolTip);
			ISharedImages sharedImages = getSite().getWorkbenchWindow().getWorkbench().getSharedImages();
			setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
			setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
			setEnabled(false);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.actions.SelectionProviderAction#run()
		 */
		@Override
		public void run() {
			if (clipboard.isDisposed() || getStructuredSelection().isEmpty())
				return;

			List<String> copyText = Lists.newArrayList();
			for(Object sel : getStructuredSelection()){
				if (sel instanceof IFeatureValueItem && StringUtils.isNotEmpty(((IFeatureValueItem)sel).getFeatureValue().getContextKey().getValue()))
				{
					copyText.add(((IFeatureValueItem)sel).getFeatureValue().getContextKey().getValue());
				}
				else if (sel instanceof ITreeItem && StringUtils.isNotEmpty(((ITreeItem)sel).getPresentation())) {
					copyText.add(((ITreeItem)sel).getPresentation());
				}
			}
			LocalSelectionTransfer selectionTransfer = LocalSelectionTransfer.getTransfer();
			TextTransfer textTransfer = TextTransfer.getInstance();
			StructuredSelection selection = new StructuredSelection(getStructuredSelection().toArray());
			clipboard.setContents(new Object[] {selection, String.join(", ", copyText) }, //$NON-NLS-1$
					new Transfer[] { selectionTransfer, textTransfer });
			selectionTransfer.setSelection(selection);
			selectionTransfer.setSelectionSetTime(System.currentTimeMillis());
        }

		/* (non-Javadoc)
		 * @see org.eclipse.ui.actions.SelectionProviderAction#selectionChanged(org.eclipse.jface.viewers.IStructuredSelection)
		 */
		@Override
		public void selectionChanged(IStructuredSelection selection) {
			// Enabled while no cell editor is active and at least one selected element is a tree
			// item.
			boolean enable = false;
			if (!selection.isEmpty() && !viewer.isCellEditorActive())
			{
				for(Object sel : selection)
				{
					if (sel instanceof ITreeItem)
					{
						enable = true;
						break;
					}
				}
			}
			setEnabled(enable);
		}
	}    
}
