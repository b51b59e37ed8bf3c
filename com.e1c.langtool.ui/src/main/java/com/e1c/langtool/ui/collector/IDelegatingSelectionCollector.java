package com.e1c.langtool.ui.collector;

import com.e1c.langtool.collector.ICollectingParameters;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The interface for classes collecting feature values for a selection.
 *
 */
public interface IDelegatingSelectionCollector
{
	/**
	 * Returns collecting result for provided part and selection.
	 *
	 * @param part
	 *            The part is currently selected
	 * @param selection
	 *            The selection should be checked
	 * @param parameters
	 *            Collecting filter parameters
	 * @param monitor
	 *            A monitor for checking cancellation.
	 * @return {@link FeatureValueCollectingResult} result
	 */
	FeatureValueCollectingResult collectSelection(IWorkbenchPart part, ISelection selection, ICollectingParameters parameters, IProgressMonitor monitor);
}
