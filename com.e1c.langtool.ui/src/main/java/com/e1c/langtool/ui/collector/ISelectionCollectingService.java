package com.e1c.langtool.ui.collector;

import com._1c.g5.wiring.IManagedService;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * The interface for collecting service which collects results based on a list
 * of registered {@link IDelegatingSelectionCollector}
 *
 *
 */
public interface ISelectionCollectingService
	extends IManagedService
{

	/**
	 * Registers the requester so it is notified through statusChanged about selections in the
	 * given workbench window.
	 */
	void addRequester(SelectionCollectingRequester requester, IWorkbenchWindow workbenchWindow);

	void removeRequester(SelectionCollectingRequester requester);

	void refresh(SelectionCollectingRequester requester, FeatureValueCollectingResult currentResult);

	void cancel(SelectionCollectingRequester requester);

}
