/*
 * Builds filter setting sections from contributions to an extension point of the
 * com.e1c.langtool.ui bundle. Each contribution names a filter id and a class. The class is
 * instantiated only when the collecting service registry returns participants for that filter id;
 * otherwise an error naming both attributes is logged and the contribution is skipped.
 * Instantiation failures are logged and skipped too, so the returned list can be shorter than the
 * number of contributions.
 */
package com.e1c.langtool.ui.generatestring;

import com.e1c.langtool.collector.CollectingServiceRegistry;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.platform.ITranslatingProject;
import com.google.inject.Singleton;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Factory for creating all sections of generate strings filter setting wizard page.
 *
 */
@Singleton
public class FilterSettingsPageSectionFactory {

	private final static String EXTENSION_POINT_ID = "generateStringsFilterSettingSection"; //$NON-NLS-1$

	private final static String ATT_CLASS = "class"; //$NON-NLS-1$
	private final static String ATT_FILTER = "filter"; //$NON-NLS-1$

	/**
	 * Looked up from the plugin's Guice injector when the factory is constructed.
	 */
	private final CollectingServiceRegistry collectingServiceRegistry =
			UiPlugin.getDefault().getInjector().getInstance(CollectingServiceRegistry.class);

	/**
	 * Counts raw contributions only, without checking filter ids against the registry, so it can
	 * be true while createPageSections returns an empty list.
	 */
	public boolean hasSections(ITranslatingProject translatingProject) {
		IConfigurationElement[] elements	= Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.e1c.langtool.ui", EXTENSION_POINT_ID); //$NON-NLS-1$
		if (elements.length > 0)
			return true;

		return false;
	}

	public List<FilterSettingSection> createPageSections(ITranslatingProject translatingProject) {
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.e1c.langtool.ui", EXTENSION_POINT_ID); //$NON-NLS-1$

		List<FilterSettingSection> sections = new ArrayList<FilterSettingSection>();

		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement configElement = elements[i];
			String filterId = configElement.getAttribute(ATT_FILTER);

			// A null result from the registry marks the filter id as unknown.
			boolean isRegisteredFilter = collectingServiceRegistry.getFilterParticipants(filterId) != null ? true : false;
			if (!isRegisteredFilter) {
				String message = MessageFormat.format("Generate Strings Filter section registred for unknown filter id: {0} with class name: {1}",
						filterId, configElement.getAttribute(ATT_CLASS));
				UiPlugin.log(UiPlugin.createErrorStatus(message, null));
				continue;
			}
			try {
				// Instantiates the class named by the class attribute; the cast expects it to
				// implement FilterSettingSection.
				FilterSettingSection filterSection = (FilterSettingSection)configElement.createExecutableExtension(ATT_CLASS);
				sections.add(filterSection);
			}
			catch (CoreException e) {
				UiPlugin.logError(e);
			}
		}

		return sections;
	}
}
