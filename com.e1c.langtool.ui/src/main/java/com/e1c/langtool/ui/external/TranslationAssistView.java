package com.e1c.langtool.ui.external;

import com.e1c.langtool.common.Pair;
import com.e1c.langtool.external.IExternalTranslationManager;
import com.e1c.langtool.external.IExternalTranslationProvider;
import com.e1c.langtool.external.LocaleUtils;
import com.e1c.langtool.external.TranslationServiceException;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.query.IContextTranslationQuery;
import com.e1c.langtool.query.ISingleTranslationQuery;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.property.Properties;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.FrameworkUtil;

/**
 * Sends each query to every enabled provider in turn and merges the results into one table. Each
 * row is tagged with its provider's index in providerIds.
 */
public class TranslationAssistView
	extends ExternalTranslationView
{

	/** id of this view */
	public static final String ID = "com.e1c.langtool.ui.translationAssistView"; //$NON-NLS-1$

	/** Ids of enabled translation providers */
	private List<String> providerIds = new CopyOnWriteArrayList<>();

	/** Observable list of current translations vabove list of providers*/
	private IObservableList<Pair<String, Integer>> translations;

	/** Main composite of this view */
	private Composite top;

	/** Content provider for translations table element*/
	private ObservableListContentProvider<Pair<String, Integer>> contentProvider;

	/** Listener of translation provider preference changes */
	private IPropertyChangeListener settingsChangeListener;

	/** Active query for this view */
	private IContextTranslationQuery activeQuery;

	@Inject
	public TranslationAssistView(IExternalTranslationManager manager) {
		super(manager, null, "com.e1c.langtool.ui.translationAssist"); //$NON-NLS-1$
	}

	@Override
	public void createPartControl(Composite parent) {
		// Set before super.createPartControl, so getTranslationInput never hands out null while
		// the view is built.
		translations = new WritableList<>(new CopyOnWriteArrayList<>(), null);
		super.createPartControl(parent);
		top = getTopComposite();
		loadProviders();
		// Reacts only to the providers key; other preference changes are ignored.
		settingsChangeListener = event -> {
			if (event.getProperty().equals("translationAssistProviders")) { //$NON-NLS-1$
				loadProviders();
			}
		};
		//Add property listener to track changes of translation providers settings
		UiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(settingsChangeListener);
	}

	@Override
	public void dispose() {
		// Null when createPartControl never ran.
		if (settingsChangeListener != null) {
			UiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(settingsChangeListener);
		}
		super.dispose();
	}

	/**
	 * Load translation providers ids from settings
	 */
	private void loadProviders(){
		String listOfIds = UiPlugin.getDefault().getPreferenceStore().getString("translationAssistProviders"); //$NON-NLS-1$
		if (listOfIds == null) {
			listOfIds = ""; //$NON-NLS-1$
		}
		// An empty preference splits to a single empty id, which is filtered below. Trailing empty
		// entries are dropped by split.
		String[] ids = listOfIds.split(","); //$NON-NLS-1$
		boolean needUpdatelanguages = false;
		List<String> loaded = List.of(ids);
		// The comparison depends on order, so reordering the providers also forces a language
		// reload.
		if (!providerIds.equals(loaded)) {
			needUpdatelanguages = true;
		}
		// Refilled in place. Row indices refer to positions in this list, so changing it changes
		// which icon existing rows show.
		providerIds.clear();
		for (int i = 0; i < ids.length; i++) {
			String id = ids[i];
			if (!id.isEmpty()) {
				providerIds.add(id);
			}
		}
		// With no providers nothing is fetched. Languages are marked uninitialized and the
		// empty-providers error is shown instead.
		if (providerIds.isEmpty()) {
			isLangsInitialized = false;
			needUpdatelanguages = false;
			showProvidersEmptyError();
		}
		else {
			hideError();
		}
		if (needUpdatelanguages) {
			if (isLangsInitialized) {
				isLangsInitialized = false;
			}
			updateLanguages();
		}
	}

	@Override
	protected Object getTranslationInput() {
		return translations;
	}

	@Override
	protected IContentProvider getTranslationTableContentProvider() {
		// Kept in a field because the label provider observes its known elements. This must run
		// before getTranslationTableLabelProvider.
		contentProvider = new ObservableListContentProvider<>();
		return contentProvider;
	}

	@Override
	protected IBaseLabelProvider getTranslationTableLabelProvider() {
		// Create label provider of translations table that
		// show translations as text and corresponding translation provider icon as image.
		// Providers are stored as integer index basis by @see providerIds
		return new ObservableMapLabelProvider(Properties.observeEach(contentProvider.getKnownElements(), Properties.convertedValue(Pair::getKey))) {
			// Provider images are kept here and released when the viewer disposes this provider.
			private final LocalResourceManager resources = new LocalResourceManager(JFaceResources.getResources());

			@Override
			public void dispose() {
				resources.dispose();
				super.dispose();
			}

			@Override
			public String getText(Object element) {
				if(element instanceof Pair && ((Pair<?, ?>)element).getKey() instanceof String) {
					return (String)((Pair<?, ?>)element).getKey();
				}
				return super.getText(element);
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				if(element instanceof Pair && ((Pair<?, ?>)element).getValue() instanceof Integer) {
					int index =  (Integer)((Pair<?, ?>)element).getValue();
					// An index outside the current list, for example after providers were removed,
					// gets no icon.
					if (index > -1 && index < providerIds.size()) {
						String providerId = providerIds.get(index);
						IExternalTranslationProvider provider = translationManager.getTranslationProviderRegistry().getExternalTranslationProvider(providerId);
						return getProviderTranslationItemImage(provider);
					}
					return null;
				}
				return null;
			}

			// add image query method, that reads image decriptor from provider class and converts to Image
			private Image getProviderTranslationItemImage(IExternalTranslationProvider provider) {
				if(provider == null) {
					return null;
				}
				String name = provider.getTranslationItemImageName();
				if(name != null) {
					// The image name is resolved inside the bundle that defines the provider
					// class.
					String bundleName = FrameworkUtil.getBundle(provider.getClass()).getSymbolicName();
					Optional<ImageDescriptor> imageDescriptor = ResourceLocator.imageDescriptorFromBundle(bundleName, name);
					if(imageDescriptor.isPresent()) {
						return imageDescriptor.map(d -> resources.createImageWithDefault(d)).orElse(null);
					}
				}
				return null;
			}
		};
	}

	// Overrides base method. Get supported languages by union by all external providers.
	// If language is not supported by any of providers, it is filtered.
	@Override
	protected Map<String, String> getSupportedLanguages()
	{
		// Union over providers. For a code several providers offer, the first provider's display
		// name wins because of computeIfAbsent.
		Map<String, String> supportedLanguages = new HashMap<>();
		// Set when getting languages failed for some translation provider
		boolean isThrowed = false;
		// Go throw all language providers
		for (String providerId : providerIds) {
			IExternalTranslationProvider provider = null;
			provider = translationManager.getTranslationProviderRegistry().getExternalTranslationProvider(providerId);
			if(provider == null) {
				continue;
			}
			// Try to get map of supported languages in locale language of Eclipse
			String currentLocale = Locale.getDefault().toLanguageTag();
			try {
				// Fallback order is the UI locale, then "en", then the provider's first language
				// code.
				Map<String, String> langsMap = provider.getLanguages(LocaleUtils.getCode(currentLocale));
				if(langsMap == null) {
					// Try to get supported languages in English
					langsMap = provider.getLanguages("en"); //$NON-NLS-1$
					if(langsMap == null) {
						// Get first language from map of language codes suppoted by provider
						try {
							// A provider with no language codes throws NoSuchElementException
							// here. It is rethrown from the catch clause, so the sibling catch
							// does not see it and the outer catch sets isThrowed.
							langsMap = provider.getLanguages(provider.getLanguageCodes().iterator().next());
						}
						catch (NoSuchElementException exc) {
							throw new TranslationServiceException(Messages.ExternalTranslationView_NoSupportedLanguagesExceptionMsg, exc);
						}
						catch (TranslationServiceException e) {
							isThrowed = true;
							handleTranslationException(e);
						}
					}
				}
				// Check result suppoted languages map
				if(langsMap != null && !langsMap.isEmpty()) {
					// Computer union with result languages map
					langsMap.entrySet()
						.forEach(e -> supportedLanguages.computeIfAbsent(e.getKey(), k-> e.getValue()));
				}
			}
			catch (TranslationServiceException e) {
				// A failure already shown to the user suppresses the no-languages exception below,
				// even if the map stays empty.
				isThrowed = true;
				handleTranslationException(e);
			}
		}

		// Throw exception if there is no supported langauges by any of providers
		if(supportedLanguages.size() == 0 && !isThrowed) {
			throw new TranslationServiceException(Messages.ExternalTranslationView_NoSupportedLanguagesExceptionMsg);
		}
		isLangsInitialized = true;
		return supportedLanguages;
	}

	// Overrides base method. Create job form query that requests data sequently to all enalbled translation providers
	@Override
	protected Job createJobFromQuery(ISingleTranslationQuery query) {
		return new Job(this.getTitle()) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// One work unit per provider.
				SubMonitor subMonitor = SubMonitor.convert(monitor, providerIds.size());
				// Clean current translation result data
				if(top != null && !top.isDisposed() && !top.getDisplay().isDisposed())
					top.getDisplay().syncExec(() -> translations.clear());
				for (String providerId : providerIds) {
					// check monitor cancel status
					if(subMonitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					try {
						// get provider index
						int providerIndex = providerIds.indexOf(providerId);
						// call translation dialog manager translation method with current provider id
						List<String> res = translationManager.translate(query, providerId, subMonitor);
						if(!res.isEmpty() && top != null && !top.isDisposed() && !top.getDisplay().isDisposed())
							// in UI thread add each translation to results table
							top.getDisplay().syncExec(() -> res.forEach(e -> translations.add(new Pair<String, Integer>(e, providerIndex))));
					}
					catch (TranslationServiceException exc) {
						// One provider failing is reported and the loop moves on to the next.
						handleTranslationException(exc);
					}
					// check monitor cancel status
					if(subMonitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					subMonitor.worked(1);
				}
				return Status.OK_STATUS;
			}
		};
	}

	@Override
	protected void clear() {
		activeQuery = null;
		super.clear();
	}

	@Override
	protected void setActiveQuery(ISingleTranslationQuery query) {
		// Reset first, so a non-context query does not leave the previous context query active.
		activeQuery = null;
		super.setActiveQuery(query);
		// We only support context queries. All others are skipped
		if(query instanceof IContextTranslationQuery) {
			activeQuery = (IContextTranslationQuery)query;
		}
	}

	// Overrides base method to get query from member active query
	@Override
	protected Optional<ISingleTranslationQuery> createQueryFromState() {
		// A stored context query takes precedence over the state the base class would build.
		if(activeQuery != null) {
			return Optional.of(activeQuery);
		}
		return super.createQueryFromState();
	}

	private void showProvidersEmptyError() {
		showError(
				com.e1c.langtool.ui.external.Messages.ExternalTranslationView_ProvidersEmptyErrorTitle,
				com.e1c.langtool.ui.external.Messages.ExternalTranslationView_ProvidersEmptyErrorDetailMsg,
				null);
	}
}
