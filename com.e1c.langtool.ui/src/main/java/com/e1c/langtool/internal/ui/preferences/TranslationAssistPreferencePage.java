/*
 * Shows every registered external translation provider in a check list, lets the user tick the
 * providers to use and reorder rows with Up and Down, and saves the ticked ids, in table order, as
 * one comma-separated preference value. Two lists are kept: providers holds the table rows as (id,
 * name) pairs in displayed order, and providerIds holds the ticked ids, which drive both the check
 * marks and the sort. createContents loads the rows, then reads the stored ids and sorts them so
 * ticked providers come first; performOk writes the ids back and re-sorts afterwards.
 */
package com.e1c.langtool.internal.ui.preferences;

import com.e1c.langtool.common.Pair;
import com.e1c.langtool.external.ExternalTranslationProviderAttrs;
import com.e1c.langtool.external.IExternalTranslationManager;
import com.e1c.langtool.external.IExternalTranslationProvider;
import com.e1c.langtool.external.ITranslationProviderRegistry;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.property.Properties;
import org.eclipse.core.databinding.property.value.IValueProperty;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.framework.FrameworkUtil;

public class TranslationAssistPreferencePage extends PreferencePage
    implements IWorkbenchPreferencePage
{

    public static final String PAGE_ID = "com.e1c.langtool.ui.translationAssist"; //$NON-NLS-1$

    /**
     * Preference key holding the ticked provider ids joined by commas, highest priority first.
     */
    public static final String TRANSLATION_ASSIST_PROVIDERS = "translationAssistProviders"; //$NON-NLS-1$

    /**
     * One listener serves both buttons; handleButtonPressed tells them apart by comparing the
     * widget with upButton and downButton.
     */
    private final SelectionListener buttonListener = new SelectionAdapter()
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            handleButtonPressed((Button) e.widget);
        }
    };

    /**
     * Ticked provider ids in priority order. The check listener edits it, initializeValues
     * replaces it from the store, and storeValues rewrites it in table order; the check state
     * provider and sortProviders read it.
     */
    private final List<String> providerIds = new CopyOnWriteArrayList<>();

    /**
     * Table rows as (provider id, display name) pairs. Their order here is both the order shown
     * and the order saved, and moving or setting elements updates the viewer through the content
     * provider.
     */
    private final IObservableList<Pair<String, String>> providers =
        new WritableList<>();

    /**
     * Must be set before createContents, since loading rows, sorting and row images all query its
     * provider registry.
     */
    @Inject
    protected IExternalTranslationManager translationManager;

    private Button upButton;
    private Button downButton;

    private CheckboxTableViewer viewer;

    /**
     * Buttons start disabled, and handleTableSelectionChanged enables them once a row is selected.
     * The width hint is the larger of 61 dialog units and the text's preferred width, so long
     * translated labels keep their full width.
     */
    private Button createButton(Composite parent, String label)
    {
        Button button = new Button(parent, SWT.PUSH);
        button.setFont(parent.getFont());
        button.setText(label);
        button.setEnabled(false);
        button.addSelectionListener(buttonListener);
        GridData data =
            new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL);
        data.grabExcessHorizontalSpace = true;
        button.setLayoutData(data);
        int widthHint = convertHorizontalDLUsToPixels(61);
        data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        return button;
    }

    @Override
    protected Control createContents(Composite parent)
    {
        Font font = parent.getFont();
        Composite topLevel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        topLevel.setLayout(layout);
        topLevel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
        Composite tableAndButtons = new Composite(topLevel, SWT.NONE);
        tableAndButtons.setLayoutData(new GridData(GridData.FILL_BOTH));
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 2;
        tableAndButtons.setLayout(layout);
        // The check list takes the left column of the two-column composite, and the button area
        // created below takes the right one.
        viewer = CheckboxTableViewer.newCheckList(tableAndButtons, SWT.BORDER);
        viewer.getTable().setLayoutData(new GridData(GridData.FILL_VERTICAL));
        ObservableListContentProvider<Pair<String, String>> contentProvider =
            new ObservableListContentProvider<>();
        viewer.setContentProvider(contentProvider);
        viewer.setLabelProvider(getTableLabelProvider(contentProvider));
        /* model should be set after label and content providers */
        loadProviders();
        viewer.setInput(providers);
        // Check marks are not stored in the viewer but computed from providerIds, so changing that
        // list and updating the rows is what changes the marks.
        viewer.setCheckStateProvider(new ICheckStateProvider()
        {
            @Override
            public boolean isChecked(Object element)
            {
                if (element instanceof Pair<?, ?>)
                {
                    return providerIds.contains(((Pair<?, ?>)element).getKey());
                }
                return false;
            }

            @Override
            public boolean isGrayed(Object element)
            {
                return false;
            }
        });

        // Keeps providerIds in step with clicks. A newly ticked id is appended at the end, and the
        // contains checks keep an id from being added twice or removed when it is absent.
        viewer.addCheckStateListener(event -> {
            if (event.getElement() instanceof Pair<?, ?>)
            {
                @SuppressWarnings("unchecked")
                Pair<String, String> pair = (Pair<String, String>)event.getElement();
                if (event.getChecked() && !providerIds.contains(pair.getKey()))
                {
                    providerIds.add(pair.getKey());
                }
                else if (!event.getChecked() && providerIds.contains(pair.getKey()))
                {
                    providerIds.remove(pair.getKey());
                }
            }
        });

        // Each settled selection change recomputes which reorder buttons apply.
        viewer.addPostSelectionChangedListener(event -> {
            handleTableSelectionChanged();
        });

        // Runs after setInput so the stored ids can reorder the rows already loaded; false reads
        // the stored value rather than the default.
        initializeValues(false);

        Composite buttonArea = new Composite(tableAndButtons, SWT.NONE);
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        buttonArea.setLayout(layout);
        buttonArea.setFont(font);
        buttonArea.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        upButton = createButton(buttonArea, Messages.TranslationAssistPreferencePage_Up);
        downButton = createButton(buttonArea, Messages.TranslationAssistPreferencePage_Down);
        return topLevel;
    }

    private IBaseLabelProvider getTableLabelProvider(
        ObservableListContentProvider<Pair<String, String>> contentProvider)
    {
        // The text column is observed from each known row's pair value, and getText below returns
        // that value directly when it is a String.
        return new ObservableMapLabelProvider(
            Properties.observeEach(
                contentProvider.getKnownElements(),
                new IValueProperty[] {
                    Properties.convertedValue(Pair<String, String>::getValue) }))
        {
            // Row images are kept here and released when the viewer disposes this provider.
            private final LocalResourceManager resources = new LocalResourceManager(JFaceResources.getResources());

            @Override
            public void dispose()
            {
                resources.dispose();
                super.dispose();
            }

            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public Image getColumnImage(Object element, int columnIndex)
            {
                // On each call the image is looked up by provider id through the registry.
                if (element instanceof Pair
                    && ((Pair)element).getKey() instanceof String)
                {
                    String providerId = (String)((Pair)element).getKey();
                    IExternalTranslationProvider provider =
                        translationManager.getTranslationProviderRegistry().getExternalTranslationProvider(providerId);
                    return getProviderTranslationItemImage(provider);
                }
                return null;
            }

            // The image name is resolved inside the OSGi bundle that defines the provider's class;
            // a null name or a resource that cannot be found gives a row with no image.
            private Image getProviderTranslationItemImage(IExternalTranslationProvider provider)
            {
                String name = provider.getTranslationItemImageName();
                if (name != null)
                {
                    String bundleName = FrameworkUtil.getBundle(provider.getClass()).getSymbolicName();
                    Optional<ImageDescriptor> imageDescriptor =
                        ResourceLocator.imageDescriptorFromBundle(bundleName, name);
                    if (imageDescriptor.isPresent())
                    {
                        // The resource manager falls back to a default image if the descriptor
                        // cannot be loaded.
                        return imageDescriptor
                                .map(d -> resources.createImageWithDefault(d))
                                .orElse(null);
                    }
                }

                return null;
            }

            @Override
            public String getText(Object element)
            {
                if (element instanceof Pair
                    && ((Pair)element).getValue() instanceof String)
                {
                    return (String)((Pair)element).getValue();
                }
                return super.getText(element);
            }
        };
    }

    /**
     * The user has pressed the 'Up' or 'Down' button.
     * @param button button pressed
     */
    private void handleButtonPressed(Button button)
    {
        if (button == upButton)
        {
            moveSelectionUp();
        }
        else if (button == downButton)
        {
            moveSelectionDown();
        }
        // The remaining steps touch widgets, so they are skipped once the page's control is
        // disposed.
        if (getControl().isDisposed())
        {
            return;
        }
        // Button state is recomputed because the selected row's index changed, and focus goes back
        // to the table.
        handleTableSelectionChanged();
        viewer.getTable().setFocus();
    }

    /**
     * Only the first selected row counts. Up is enabled unless that row is at the top and Down
     * unless it is at the bottom; with three rows and row 0 selected, Up is off and Down is on.
     */
    private void handleTableSelectionChanged()
    {
        boolean enableUp = false;
        boolean enableDown = false;
        IStructuredSelection sel = viewer.getStructuredSelection();
        if (!sel.isEmpty())
        {
            int index = providers.indexOf(sel.getFirstElement());
            if (index > 0)
            {
                enableUp = true;
            }
            if (index < providers.size() - 1)
            {
                enableDown = true;
            }
        }
        upButton.setEnabled(enableUp);
        downButton.setEnabled(enableDown);
    }

    @Override
    public void init(IWorkbench workbench)
    {
        // The page reads and writes the plug-in's shared preference store, the same one
        // PreferenceInitializer fills with defaults.
        setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
        setDescription(Messages.TranslationAssistPreferencePage_Description);
    }

    private void initializeValues(boolean defaults)
    {
        // The stored (or default) value is a comma-separated list of provider ids in priority
        // order. For example, "a,b" gives providerIds [a, b].
        String listOfIds = defaults ? getPreferenceStore().getDefaultString(TRANSLATION_ASSIST_PROVIDERS)
            : getPreferenceStore().getString(TRANSLATION_ASSIST_PROVIDERS);
        if (listOfIds == null)
        {
            listOfIds = ""; //$NON-NLS-1$
        }
        // The order from split is kept and becomes the priority order that sortProviders uses.
        String[] ids = listOfIds.split(","); //$NON-NLS-1$
        // This replaces the current checks rather than merging with them. performDefaults calls it
        // too, with the default value.
        providerIds.clear();
        for (int i = 0; i < ids.length; i++)
        {
            String id = ids[i];
            providerIds.add(id);
        }
        // The new ids take effect on the rows at once, since sortProviders writes the sorted order
        // back into providers.
        sortProviders();
    }

    /**
     * Adds one row per registered provider, named from its attributes. Rows stay in the registry
     * map's iteration order until sortProviders runs.
     */
    private void loadProviders()
    {
        providers.clear();
        ITranslationProviderRegistry registry = translationManager.getTranslationProviderRegistry();
        for (Map.Entry<String, IExternalTranslationProvider> entry : registry
            .getAllExternalTranslationProviders().entrySet())
        {
            String providerId = entry.getKey();
            ExternalTranslationProviderAttrs attrs =
                registry.getExternalTranslationProviderAttrs(providerId);
            providers.add(new Pair<>(providerId, attrs.getName()));
        }
    }

    /**
     * Swaps the first selected row with the one below it; nothing changes on the last row.
     */
    private void moveSelectionDown()
    {
        IStructuredSelection sel = viewer.getStructuredSelection();
        if (!sel.isEmpty())
        {
            int index = providers.indexOf(sel.getFirstElement());
            if (index < providers.size() - 1)
            {
                providers.move(index, index + 1);
            }
        }
    }

    /**
     * Swaps the first selected row with the one above it; nothing changes on the top row.
     */
    private void moveSelectionUp()
    {
        IStructuredSelection sel = viewer.getStructuredSelection();
        if (!sel.isEmpty())
        {
            int index = providers.indexOf(sel.getFirstElement());
            if (index > 0)
            {
                providers.move(index, index - 1);
            }
        }
    }

    @Override
    protected void performDefaults()
    {
        // Reads the default ids, then lets the base class restore its own defaults.
        initializeValues(true);
        super.performDefaults();
    }

    @Override
    public boolean performOk()
    {
        storeValues();
        // storeValues has just reduced providerIds to the ticked ids in table order. The re-sort
        // is queued on the display thread, so it runs after performOk returns.
        getControl().getDisplay().asyncExec((this::sortProviders));
        return super.performOk();
    }

    /**
     * Orders the rows with the comparator below and writes them back in place. Ticked ids come
     * first in providerIds order, then unticked rows by the registry's order attribute, or by
     * display name when neither order is positive. For example, providerIds [b, a] over rows [a,
     * b, c] gives [b, a, c].
     */
    private void sortProviders()
    {
        ITranslationProviderRegistry registry = translationManager.getTranslationProviderRegistry();
        Comparator<Pair<String, String>> comparator = (p1, p2) -> {
            int index1 = providerIds.indexOf(p1.getKey());
            int index2 = providerIds.indexOf(p2.getKey());
            if (index1 > -1 && index2 > -1)
            {
                return index1 - index2;
            }
            else if (index1 > -1)
            {
                // Only p1 is ticked here: -(index1 + 1) is negative for any index1 of 0 or more,
                // so p1 sorts first. The next branch is the mirror case.
                return -(index1 + 1);
            }
            else if (index2 > -1)
            {
                return index2 + 1;
            }
            ExternalTranslationProviderAttrs attrs1 = registry.getExternalTranslationProviderAttrs(p1.getKey());
            ExternalTranslationProviderAttrs attrs2 = registry.getExternalTranslationProviderAttrs(p2.getKey());
            // Neither row is ticked. If either order attribute is positive, the difference of the
            // two orders decides; otherwise the names are compared with String.compareTo, which is
            // case-sensitive.
            if (attrs1.getOrder() > 0 || attrs2.getOrder() > 0)
            {
                return attrs1.getOrder() - attrs2.getOrder();
            }
            else
            {
                return p1.getValue().compareTo(p2.getValue());
            }
        };
        // Sorting a copy and then setting each index keeps the list size unchanged and replaces
        // rows one by one instead of clearing the table.
        @SuppressWarnings("unchecked")
        Pair<String, String>[] pairs = providers.toArray(new Pair[0]);
        Arrays.sort(pairs, comparator);
        for (int i = 0; i < pairs.length; i++)
        {
            Pair<String, String> object = pairs[i];
            providers.set(i, object);
        }
    }

    private void storeValues()
    {
        // Keeps only the ticked ids and takes them in the table's current order, so Up and Down
        // moves decide the saved priority. For example, rows [c, a, b] with a and c ticked store
        // "c,a".
        List<String> ids = providers.stream()
            .filter(e -> providerIds.contains(e.getKey()))
            .map(Pair::getKey)
            .collect(Collectors.toList());
        providerIds.clear();
        providerIds.addAll(ids);
        // When no provider is ticked, an empty string is stored.
        String listOfIds = String.join(",", providerIds); //$NON-NLS-1$
        getPreferenceStore().setValue(TRANSLATION_ASSIST_PROVIDERS, listOfIds);
    }
}
