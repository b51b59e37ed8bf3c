/*
 * Gathers feature values for one translation source and wraps them, together with the part, the
 * selection and an editing context, into a collecting result. Subclasses decide how a selection
 * maps to a source and then call collectSource. createEditingContext can be overridden to tie the
 * context to the part; the default builds a project-wide context from the storage manager.
 */
package com.e1c.langtool.ui.collector;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.storage.GlobalEditingContext;
import com.e1c.langtool.storage.IEditingContext;
import com.e1c.langtool.storage.ITranslationStorageManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Implements base cases of
 *
 * @see IDelegatingSelectionCollector
 *
 */
public abstract class BaseDelegatedSelectionCollector
	implements IDelegatingSelectionCollector
{
	private final ITranslatingProjectManager translatingProjectManager;
	private final IFeatureValueCollectingService collectingService;
	private final ITranslationStorageManager translationStorageManager;

	protected BaseDelegatedSelectionCollector(ITranslatingProjectManager translatingProjectManager, IFeatureValueCollectingService collectingService,
		ITranslationStorageManager translationStorageManager)
	{
		this.translatingProjectManager = translatingProjectManager;
		this.collectingService = collectingService;
		this.translationStorageManager = translationStorageManager;
	}

	protected FeatureValueCollectingResult collectSource(TranslationSource source, ICollectingParameters parameters, IWorkbenchPart part, ISelection selection,
		IProgressMonitor monitor)
	{
		// A concurrent key set stays consistent if the collecting service calls back from several
		// threads, and as a set it keeps equal feature values only once.
		Set<FeatureValue> values = ConcurrentHashMap.newKeySet();
		collectingService.forEachCollected(source, parameters, monitor, (sourceObject, feature) -> values.add(feature));
		// A cancelled run still returns a result, but the values collected before the cancellation
		// are dropped, so the result is empty.
		if (monitor.isCanceled())
		{
			values.clear();
		}
		IEditingContext context = createEditingContext(source, part);
		// The project is looked up through the manager on each getProject call, not when the
		// result is built.
		return new CommonFeatureValueCollectingResult(source, values, part, selection, context, s -> translatingProjectManager.getProject(s.getProject()));
	}

	protected IEditingContext createEditingContext(TranslationSource source, IWorkbenchPart part)
	{
		return new GlobalEditingContext(source.getProject(), translationStorageManager);
	}
}
