/*
 * Reads the "selectionCollectors" contributions of com.e1c.langtool.ui once, on first use, into an
 * unmodifiable map keyed by part id, and picks the delegating collector for a workbench part. For
 * a multi-page editor the key is the id of its selected form page, which is read on the UI thread.
 * For any other part the key is its site id. When neither matches, the entry registered for the E4
 * compatibility editor id is used. getDelegates builds the map under a class lock, and later calls
 * read the volatile field without locking.
 */
package com.e1c.langtool.internal.ui.collector;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.ui.collector.IDelegatingSelectionCollector;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.part.MultiPageEditorPart;

@Singleton
public class DelegatingSelectionCollectorRegistry
{
	private static final String EXTENSION_POINT_ID = "selectionCollectors"; //$NON-NLS-1$

	private static final String ATT_CLASS = "class"; //$NON-NLS-1$

	private static final String ATT_PARTID = "partid"; //$NON-NLS-1$

	private static final String COMPATIBILITY_EDITOR_ID = "org.eclipse.e4.ui.compatibility.editor"; //$NON-NLS-1$

	/**
	 * Volatile so that a map published by one thread is seen whole by others; it stays null until
	 * the first getDelegates call.
	 */
	private volatile Map<String, IDelegatingSelectionCollector> delegates;

	public DelegatingSelectionCollectorRegistry()
	{
		// nothing to do
	}

	public Map<String, IDelegatingSelectionCollector> getDelegates()
	{
		if (delegates == null)
		{
			synchronized (DelegatingSelectionCollectorRegistry.class)
			{
				if (delegates == null)
				{
					delegates = load();
				}
				else
				{
					return delegates;
				}
			}
		}
		return delegates;
	}

	/**
	 * Returns null for a null part or a part without a site, and also when neither the part's key
	 * nor the compatibility editor id is registered.
	 */
	public IDelegatingSelectionCollector getDelegateCollector(IWorkbenchPart part)
	{
		if (part == null || part.getSite() == null)
		{
			return null;
		}

		IDelegatingSelectionCollector delegate = null;
		if (part instanceof MultiPageEditorPart)
		{
			Display display = part.getSite().getShell().getDisplay();
			if (!display.isDisposed())
			{
				final String[] id = new String[1];
				// syncExec blocks the caller, often a background job, until the UI thread has read
				// the selected page. The one-element array carries the id out of the lambda.
				display.syncExec(() -> {
					Object page = ((MultiPageEditorPart)part).getSelectedPage();
					if (page instanceof IFormPage)
					{
						id[0] = ((IFormPage)page).getId();
					}
				});

				// The id stays null when the selected page is not an IFormPage, so only the
				// compatibility fallback is tried.
				if (id[0] != null)
				{
					delegate = getDelegates().get(id[0]);
				}
			}
		}
		else
		{
			delegate = getDelegates().get(part.getSite().getId());
		}

		if (delegate == null)
		{
			/* Second chance - E4 compatibility editor */
			delegate = getDelegates().get(COMPATIBILITY_EDITOR_ID);
		}
		return delegate;
	}

	private Map<String, IDelegatingSelectionCollector> load()
	{
		Map<String, IDelegatingSelectionCollector> result = new HashMap<>();
		for (IConfigurationElement configElement : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(
						"com.e1c.langtool.ui", EXTENSION_POINT_ID)) //$NON-NLS-1$
		{
			try
			{
				String partId = configElement.getAttribute(ATT_PARTID);
				String filterClassName = configElement.getAttribute(ATT_CLASS);
				// Elements without a class attribute are skipped. When two elements share a
				// partid, the later one replaces the earlier.
				if (!StringUtils.isNullOrEmpty(filterClassName))
				{
					IDelegatingSelectionCollector e =
							(IDelegatingSelectionCollector)configElement.createExecutableExtension(ATT_CLASS);
					result.put(partId, e);
				}
			}
			catch (CoreException e)
			{
				// A contribution that fails to instantiate is logged and skipped, and the
				// remaining ones still load.
				UiPlugin.logError(e);
			}
		}
		// The copy is unmodifiable, so callers of getDelegates cannot change the shared map.
		return Map.copyOf(result);
	}
}
