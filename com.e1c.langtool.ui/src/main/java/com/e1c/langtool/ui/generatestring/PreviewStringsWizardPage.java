/*
 * Wizard page that shows the translatable strings collected by a TranslationStringsGenerator in a
 * sortable, filterable and editable table. Each time this page becomes the selected page, it hides
 * the language columns the generator is not using and runs collection on a cancelable worker
 * thread. It then copies at most MAX_ITEMS_IN_LIST of the collected values into the page's own
 * list and posts the table update back to the UI thread. Translations are edited per language
 * column through validated cell editors, and the DEL key removes selected rows from both the page
 * list and the generator's collection. The generator must be set with setGenerator before
 * createControl runs, because building the columns reads its project and languages.
 */
package com.e1c.langtool.ui.generatestring;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.flags.ui.SharedImages;
import com.e1c.langtool.generatestring.TranslationStringsGenerator;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.internal.ui.view.FeatureValueCellEditorValidator;
import com.e1c.langtool.internal.ui.view.FeatureValueTextCellEditor;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.ui.SearchText;
import com.e1c.langtool.ui.TableViewerColumnComparator;
import com.e1c.langtool.ui.TransSharedImages;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

@SuppressWarnings("restriction")
public class PreviewStringsWizardPage extends WizardPage implements IPageChangedListener {

	/**
	 * Key under which every TableColumn stores its logical name. The fixed columns store resource,
	 * key or value. Language columns store the language code, which is also the key into
	 * FeatureValue.getLocalStrings().
	 */
	private static final String COLUMN_DATA_NAME = "name";
	private static final String COLUNM_NAME_RESOURCE = "resource";
	private static final String COLUNM_NAME_KEY = "key";
	private static final String COLUNM_NAME_VALUE = "value";

	/**
	 * Cap on rows copied into values. When the generator collects more, updateTotalLabel switches
	 * to the "shown N of M" message.
	 */
	protected static final int MAX_ITEMS_IN_LIST = 1000;

	/**
	 * Injected when the page goes through the injector; otherwise init() fills it, together with
	 * registry, before the first cell edit.
	 */
	@Inject
	protected ITranslationStorageManager storageManager;
	@Inject
	private ValidatorRegistry registry;

	private TableViewer viewer;
	private ITableLabelProvider labelProvider = new FeatureNlsValuesTableLableProvider();
	/**
	 * Holds one column for every interface language of the translating project, created once in
	 * createViewerColumns. pageChanged only hides or shows these columns, and the search filter
	 * walks their keys.
	 */
	private Map<TranslateLanguage, TableViewerColumn> languageColumns;
	private SearchText searchText;
	/**
	 * Written on the UI thread by the search listener and read by TextSearchFilter on every
	 * refresh; an empty string lets every row through.
	 */
	private String currentSearchString = ""; //$NON-NLS-1$
	private ViewerFilter searchFilter;
	/**
	 * Rows given to the viewer: a prefix of the generator's collected values, filled on the worker
	 * thread in pageChanged and handed to the viewer through asyncExec.
	 */
	private List<FeatureValue> values = Lists.newArrayList();
	private TableViewerColumnComparator comparator;
	private TranslationStringsGenerator generator;
	private Label totalLabel;

	public PreviewStringsWizardPage() {
		super("PreviewStringsPage", Messages.PreviewStringsWizardPage_Collected_translatable_strings, //$NON-NLS-1$
				TransSharedImages.getImageDescriptor("com.e1c.langtool.ui/wizban/generatestring_preview_wizard.png")); //$NON-NLS-1$
		setDescription(Messages.PreviewStringsWizardPage_Description);

	}

	/**
	 * Builds, from top to bottom, the search box, the table with its columns, filter and
	 * comparator, and the total label. The page starts incomplete, because nothing is collected
	 * until pageChanged runs.
	 */
	@Override
	public void createControl(Composite parent) {

		Font font = parent.getFont();

		Composite topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayout(new GridLayout());
		topLevel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
		topLevel.setFont(font);

		searchText = new SearchText(topLevel);
		searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		searchText.setFont(font);
		searchText
				.getTextControl()
				.setToolTipText(
						Messages.PreviewStringsWizardPage_Enter_search_string_or_regular_expression_pattern);

		searchText.addPostSearchModifyListener(new SearchText.SearchModifyListener() {

			@Override
			public void modifyText(final SearchText.SearchTextModifyEvent e) {
				// Search changes are applied through asyncExec so the string update and the
				// refresh run on the UI thread; the disposed check avoids posting to a display
				// that is gone.
				if (!searchText.getDisplay().isDisposed()) {
					searchText.getDisplay().asyncExec(new Runnable() {

						@Override
						public void run() {
							currentSearchString = e.getText();
							viewer.refresh();
						}
					});
				}
			}
		});

		Composite viewerComposite = new Composite(topLevel, SWT.NONE);
		viewerComposite.setLayout(new GridLayout());
		viewerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		viewerComposite.setFont(font);

		viewer = new TableViewer(viewerComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER | SWT.FULL_SELECTION);
		viewer.setContentProvider(ArrayContentProvider.getInstance());

		Table table = viewer.getTable();
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.setFont(font);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table
				.setToolTipText(Messages.PreviewStringsWizardPage_Use_SPACE_or_DEL_to_inverse_check_state_or_to_delete_selected_rows);

		table.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				// DEL removes each selected row from both the page list and the generator's
				// collection, so the string is dropped from generation and not just hidden; the
				// label is then recounted.
				if (e.keyCode == SWT.DEL) {
					IStructuredSelection selection = (IStructuredSelection) viewer
							.getSelection();
					Collection<FeatureValue> collectedValues = getGenerator()
							.getCollectedValues();

					for (Iterator<?> iterator = selection.iterator(); iterator
							.hasNext();) {
						FeatureValue value = (FeatureValue) iterator.next();
						values.remove(value);
						collectedValues.remove(value);
					}
					viewer.refresh();
					updateTotalLabel();
					return;
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});

		// добавление и настройка колонок
		createViewerColumns(viewerComposite);

		viewer.setLabelProvider(labelProvider);

		searchFilter = new TextSearchFilter();
		viewer.addFilter(searchFilter);

		// Only a container that provides page-change events will call pageChanged; without one,
		// collection never starts and the table stays empty.
		if (getContainer() instanceof IPageChangeProvider) {
			IPageChangeProvider provider = (IPageChangeProvider) getContainer();
			provider.addPageChangedListener(this);
		}

		// Assigned after the columns exist, but header listeners read this field only when
		// clicked, so it is set by then.
		comparator = new TableViewerColumnComparator();
		viewer.setComparator(comparator);

		totalLabel = new Label(topLevel, SWT.WRAP);
		totalLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		totalLabel.setFont(font);

		setErrorMessage(null);
		setMessage(null);

		setControl(topLevel);

		setPageComplete(false);
	}

	@Override
	public void dispose() {
		// Unregisters from the container so page-change events stop reaching a disposed page.
		if (getContainer() instanceof IPageChangeProvider) {
			IPageChangeProvider provider = (IPageChangeProvider) getContainer();
			provider.removePageChangedListener(this);
		}

		super.dispose();
	}

	/**
	 * Creates the three fixed columns first, at indexes 0 (resource), 1 (key) and 2 (value), then
	 * one column per interface language. The TableColumnLayout replaces the GridLayout set on the
	 * composite. Fixed columns get weight 10 and language columns weight 20, each with a 100 px
	 * minimum.
	 */
	private void createViewerColumns(Composite tableComposite) {
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableComposite.setLayout(tableColumnLayout);

		Pair<String, String> resourceColumn = new Pair<String, String>(
				COLUNM_NAME_RESOURCE, Messages.PreviewStringsWizardPage_Resource);
		Pair<String, String> keyColumn = new Pair<String, String>(
				COLUNM_NAME_KEY, Messages.PreviewStringsWizardPage_Key);
		Pair<String, String> valueColumn = new Pair<String, String>(
				COLUNM_NAME_VALUE, Messages.PreviewStringsWizardPage_Value);

		List<Pair<String, String>> columnHeaders = Lists.newArrayList(
				resourceColumn, keyColumn, valueColumn);

		// Create Translation String column header
		for (int i = 0; i < columnHeaders.size(); i++) {
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			column.getColumn().setText(columnHeaders.get(i).getValue());
			tableColumnLayout.setColumnData(column.getColumn(),
					new ColumnWeightData(10, 100));
			column.getColumn().setMoveable(true);
			column.getColumn().setData(COLUMN_DATA_NAME,
					columnHeaders.get(i).getKey());

			// The column just added is the last one, so count minus one is its creation index.
			// Moving columns by drag does not change SWT column indexes, so the comparator and the
			// label provider still address the right column.
			int index = viewer.getTable().getColumnCount() - 1;
			column.getColumn().addSelectionListener(
					getSelectionAdapter(column.getColumn(), index));
		}

		// Create the language columns
		List<TranslateLanguage> languages = getGenerator()
				.getTranslatingProject().getInterfaceLanguages();
		languageColumns = new HashMap<TranslateLanguage, TableViewerColumn>();
		for (TranslateLanguage language : languages) {
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			languageColumns.put(language, column);
			// Uses the language's presentation as the header and falls back to its name when the
			// presentation is null or empty.
			String columnText = language.getPresentation();
			if (StringUtils.isNullOrEmpty(columnText)) {
				columnText = language.getName();
			}
			column.getColumn().setText(columnText);
			tableColumnLayout.setColumnData(column.getColumn(),
					new ColumnWeightData(20, 100));
			column.getColumn().setMoveable(true);
			column.getColumn().setData(COLUMN_DATA_NAME,
					language.getLanguageCode());
			// Each language column gets its own editing support, bound to that language.
			column.setEditingSupport(new ViewerTextEditingSupport(viewer,
					language));
			column.getColumn().setImage(
					SharedImages.getLanguageFlagImage(getGenerator()
							.getProject(), language.getLanguageCode()));

			int index = viewer.getTable().getColumnCount() - 1;
			column.getColumn().addSelectionListener(
					getSelectionAdapter(column.getColumn(), index));
		}
	}

	/**
	 * The header click passes the clicked column's creation index to the comparator. The table's
	 * sort indicator is then set to the direction the comparator reports, and refresh re-sorts the
	 * rows.
	 */
	private SelectionAdapter getSelectionAdapter(final TableColumn column,
			final int index) {
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				comparator.setColumn(index);
				int dir = comparator.getDirection(index);

				viewer.getTable().setSortDirection(dir);
				viewer.getTable().setSortColumn(column);

				viewer.refresh();
			}
		};
		return selectionAdapter;
	}

	@Override
	public void pageChanged(PageChangedEvent event) {
		// Acts only when this page becomes the selected one; every visit reruns the whole
		// collection.
		if (event.getSelectedPage() == null
				|| !event.getSelectedPage().equals(this))
			return;

		// Unused languages are collapsed to width 0 and locked instead of removed. A column that
		// comes back is set to 100 px only if it was collapsed, so a width the user chose is kept.
		// Example: project languages en, ru and de with generator languages en and ru leaves the
		// de column at width 0.
		List<TranslateLanguage> languages = getGenerator().getLanguages();
		for (Map.Entry<TranslateLanguage, TableViewerColumn> entry : languageColumns
				.entrySet()) {
			TableColumn column = entry.getValue().getColumn();
			if (languages.contains(entry.getKey())) {
				column.setResizable(true);
				if (column.getWidth() == 0)
					column.setWidth(100);
			} else {
				column.setResizable(false);
				column.setWidth(0);
			}
		}

		try {
			// fork=true runs the runnable off the UI thread, and cancelable=true lets the user
			// stop it; cancelling surfaces as the ignored InterruptedException below.
			getContainer().run(true, true, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {

					monitor
							.beginTask(
									Messages.PreviewStringsWizardPage_Collecting_source_strings,
									1);

					// Clears the previous visit's rows and generator errors first, so repeated
					// visits do not pile up stale data.
					values.clear();
					getGenerator().getErrors().clear();
					collectTranslationStrings(monitor);

					final Display display = getShell().getDisplay();
					if (!display.isDisposed() && !monitor.isCanceled()) {
						monitor
								.beginTask(
										Messages.PreviewStringsWizardPage_Updating_list_of_collected_features,
										IProgressMonitor.UNKNOWN);

						// The loop stops at the cap: with 2500 collected values, values holds the
						// first 1000 and the label reads 1000 of 2500.
						for (Iterator<FeatureValue> iterator = getGenerator()
								.getCollectedValues().iterator(); iterator
								.hasNext()
								&& values.size() < MAX_ITEMS_IN_LIST;) {
							FeatureValue fv = iterator.next();
							values.add(fv);
						}

						// Configures the comparator only; the viewer applies the sort when
						// addValuesToTable sets the input.
						sortValues();
						final PreviewStringsWizardPage page = PreviewStringsWizardPage.this;
						// Widgets may only be touched on the UI thread, so the table update is
						// queued there from this worker thread.
						display
								.asyncExec(() ->   page.addValuesToTable()  );
					}

					monitor.done();

					// Errors recorded by the generator during collection are reported after the
					// monitor is done.
					showTranslationErrorDialog(getGenerator().getErrors());
				}
			});
		} catch (InvocationTargetException e) {
			UiPlugin.logError(e);
			// A failure thrown out of the runnable is logged and shown through the same dialog as
			// generator errors.
			showTranslationErrorDialog(Lists.newArrayList((Exception) e));
		} catch (InterruptedException e) {
			// Do nothing as the user cancelled the operation
		}

		// Completion depends on the generator's full collection, not on the capped or filtered
		// rows in the table.
		setPageComplete(validatePage());
	}

	public TranslationStringsGenerator getGenerator() {
		return generator;
	}

	public void setGenerator(TranslationStringsGenerator generator) {
		this.generator = generator;
	}

	protected boolean validatePage() {
		return !getGenerator().getCollectedValues().isEmpty();
	}

	/**
	 * Collects the FeatureValue objects with the generator, reporting progress to the given monitor.
	 */
	protected void collectTranslationStrings(IProgressMonitor monitor) {
		getGenerator().collectStrings(monitor);
	}

	/**
	 * Runs on the UI thread via asyncExec. It sets the capped list as viewer input, which triggers
	 * filtering and sorting, then refreshes the count.
	 */
	private void addValuesToTable() {
		viewer.setInput(values);
		updateTotalLabel();
	}

	private void updateTotalLabel() {
		// Total comes from the generator and shown from the page list; they differ only when the
		// cap cut the list.
		int total = getGenerator().getCollectedValues().size();
		int shown = values.size();

		if (total > shown) {
			totalLabel
					.setText(MessageFormat
							.format(
									Messages.PreviewStringsWizardPage_Total_items_shown_N_of_M_collected,
									shown, total));
		} else {
			totalLabel
					.setText(MessageFormat
							.format(
									Messages.PreviewStringsWizardPage_Total_items_collected_N,
									shown));
		}
	}

	private void sortValues() {
		// Makes resource (column 0) the primary sort and key (column 1) the secondary sort, both
		// with direction value 0.
		comparator.setColumn(0, 0);
		comparator.addColumn(1, 0);
	}

	/**
	 * Shows the first error that occurred during translation strings preparation.
	 *
	 * @param errors
	 *            collection of errors to show
	 */
	private void showTranslationErrorDialog(final Collection<Exception> errors) {
		// An empty collection means nothing to report, so no dialog opens.
		if (errors.isEmpty()) {
			return;
		}

		// Only the first error is shown; the rest stay in the collection.
		Exception exc = errors.iterator().next();

		// show error dialog
		Display.getDefault().syncExec(
				() ->  ErrorDialog
						.openError(
								getShell(),
								Messages.GenerateTranslationStringsWizard_ErrorDialogTitle,
								Messages.GenerateTranslationStringsWizard_ErrorDialogMsgWhileTranslating,
								new Status(IStatus.ERROR, "com.e1c.langtool.ui", //$NON-NLS-1$
										exc.getMessage(), exc)));
	}


	/**
	 * Falls back to the plugin's injector when either injected field is still null, for example
	 * when the page was built without injection.
	 */
	private void init() {
		if (registry == null || storageManager == null) {
			UiPlugin.getDefault().getInjector().injectMembers(this);
		}
	}

	/**
	 * Editing support for one language column. It keeps a single text cell editor for the column
	 * and attaches a new validator each time a cell is edited, bound to that row's translation key
	 * and this column's language.
	 */
	private class ViewerTextEditingSupport extends EditingSupport {

		private final TranslateLanguage language;
		private final TextCellEditor cellEditor;

		public ViewerTextEditingSupport(ColumnViewer viewer,
				TranslateLanguage language) {
			super(viewer);
			cellEditor = new FeatureValueTextCellEditor((Composite) viewer
					.getControl());
			this.language = language;
		}

		@Override
		protected CellEditor getCellEditor(final Object element) {
			final FeatureValue fv = (FeatureValue) element;
			// The storage is looked up from storageManager each time the validator asks, using the
			// generator's project and storage id.
			FeatureValueValidator.ValidationContext validationContext = new FeatureValueValidator.ValidationContext() {
				@Override
				public IProject getProject() {
					return getGenerator().getProject();
				}

				@Override
				public TranslationKey getTranslationKey() {
					return fv.getContextKey();
				}

				@Override
				public TranslateLanguage getLanguage() {
					return language;
				}

				@Override
				public ITranslationStorageProvider.Storage getStorage() {
					return storageManager.getStorage(getGenerator()
							.getProject(), getGenerator().getStorageId());
				}
			};
			// Must run before the validator is built, because registry may still be null here.
			init();
			cellEditor.setValidator(new FeatureValueCellEditorValidator(
					registry, validationContext));
			return cellEditor;
		}

		@Override
		protected boolean canEdit(Object element) {
			FeatureValue value = (FeatureValue) element;

			// A cell is editable only when the row's feature settings are valid for this column's
			// language.
			return TranslationUtils.isValidFeatureForLanguage(value
					.getContextKey().getFeatureSettings(), language);
		}

		@Override
		protected Object getValue(Object element) {

			FeatureValue value = (FeatureValue) element;
			// A missing translation is shown as an empty string so the editor never receives null.
			String textValue = value.getLocalStrings().get(
					language.getLanguageCode());
			if (textValue == null)
				textValue = ""; //$NON-NLS-1$

			return textValue;
		}

		@Override
		protected void setValue(Object element, Object newValue) {
			FeatureValue value = (FeatureValue) element;

			// Writes the edited text into the row's translation map, reports the changed value to
			// the generator through addOrUpdateValue, then refreshes only that row.
			value.getLocalStrings().put(language.getLanguageCode(),
					(String) newValue);
			getGenerator().addOrUpdateValue(value);

			getViewer().refresh(element);
		}
	}

	/**
	 * Resolves each column through its stored logical name rather than its position. Language
	 * columns therefore fall to the default branch and show the translation for their language
	 * code.
	 */
	private class FeatureNlsValuesTableLableProvider extends BaseLabelProvider
			implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {

			String result = null;
			if (element instanceof FeatureValue) {
				FeatureValue featureValue = (FeatureValue) element;

				String columnName = (String) viewer.getTable().getColumn(
						columnIndex).getData(COLUMN_DATA_NAME);

				switch (columnName) {
				case COLUNM_NAME_KEY:
					result = featureValue.getContextKey().getFeatureKey()
							.toString();
					break;
				case COLUNM_NAME_VALUE:
					result = featureValue.getContextKey().getValue();
					break;
				case COLUNM_NAME_RESOURCE:
					result = featureValue.getContextKey().getResourceId()
							.toString();
					break;
				default:
					result = featureValue.getLocalStrings().get(columnName);
				}

			}

			// Non-FeatureValue elements and missing translations both display as an empty string.
			return result != null ? result : ""; //$NON-NLS-1$
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			String columnName = (String) viewer.getTable().getColumn(
					columnIndex).getData(COLUMN_DATA_NAME);
			// Only the key column gets an icon. The checks run in priority order: computed
			// non-interface, computed interface, unknown, unique non-interface, other
			// non-interface, then interface.
			if (COLUNM_NAME_KEY.equals(columnName)) {
				FeatureValue featureValue = (FeatureValue) element;
				if (featureValue.isComputedValue()
						&& !featureValue.getContextKey().getFeatureSettings()
								.isInterface()) {

					return TransSharedImages
							.getImage("com.e1c.langtool.ui/obj16/model_model_computed_obj.png");
				} else if (featureValue.isComputedValue()
						&& featureValue.getContextKey().getFeatureSettings()
								.isInterface()) {
					return TransSharedImages
							.getImage("com.e1c.langtool.ui/obj16/model_interface_computed_obj.png");
				} else if (featureValue.isUnknown()) {
					return TransSharedImages
							.getImage("com.e1c.langtool.ui/obj16/model_model_unknown_obj.png");
				} else if (!featureValue.getContextKey().getFeatureSettings()
						.isInterface()
						&& featureValue.getContextKey().getFeatureSettings()
								.isUnique()) {
					return TransSharedImages
							.getImage("com.e1c.langtool.ui/obj16/model_model_key_obj.png");
				} else if (!featureValue.getContextKey().getFeatureSettings()
						.isInterface()) {
					return TransSharedImages
							.getImage("com.e1c.langtool.ui/obj16/model_model_obj.png");
				} else if (featureValue.getContextKey().getFeatureSettings()
						.isInterface()) {
					return TransSharedImages
							.getImage("com.e1c.langtool.ui/obj16/model_interface_obj.png");
				}
			}
			return null;
		}

	}

	/**
	 * Viewer filter to filter table by text. A search text consisting of a single non-word character is used as a
	 * regex expression as is; any other text is wrapped to match anywhere in the value. Rows are hidden if the
	 * resulting expression is not a valid regex.
	 */
	private class TextSearchFilter extends ViewerFilter {

		public TextSearchFilter() {
		}

		/**
		 * Runs once per row on every refresh, so the pattern checks below repeat for each element.
		 */
		@Override
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {

			String text = currentSearchString;
			if (StringUtils.isNullOrEmpty(text)) {
				return true;
			}

			// Text that compiles and is exactly one non-word character is used as is. For example
			// "." is kept, and because String.matches needs a whole-string match it selects only
			// one-character values. Other text such as "abc" becomes ".*abc.*" and matches
			// anywhere.
			boolean isRegex = false;
			try {
				Pattern.compile(text);
				if (text.matches("\\W")) {
					isRegex = true;
				}
			} catch (PatternSyntaxException ignored) {
				isRegex = false;
			}

			if (!isRegex) {
				// match the text anywhere in the value
				text = ".*" + text + ".*";
			}

			try {
				Pattern.compile(text);
			} catch (PatternSyntaxException e) {
				return false;
			}

			boolean result = false;

			if (element instanceof FeatureValue) {
				FeatureValue value = (FeatureValue) element;

				// The row is tested against the source value, then each language translation, then
				// the feature key if it is not empty, then the resource id; the first match stops
				// the search.
				result = value.getContextKey().getValue() != null
						&& value.getContextKey().getValue().matches(text);

				if (!result) {
					// Iterates every language column, including ones collapsed in pageChanged, so
					// hidden translations can still make a row match.
					for (TranslateLanguage language : languageColumns.keySet()) {
						String nlsValue = value.getLocalStrings().get(
								language.getLanguageCode());
						if (StringUtils.isNullOrEmpty(nlsValue)) {
							continue;
						}
						result |= nlsValue.matches(text);
						if (result) {
							break;
						}
					}
				}

				if (!result) {
					result |= !value.getContextKey().getFeatureKey().isEmpty()
							&& value.getContextKey().getFeatureKey()
									.toString().matches(text);
				}

				if (!result) {
					result |= value.getContextKey().getResourceId().toString()
							.matches(text);
				}
			}

			return result;
		}
	}
}
