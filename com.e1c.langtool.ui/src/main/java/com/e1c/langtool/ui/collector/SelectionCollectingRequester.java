package com.e1c.langtool.ui.collector;

import com.e1c.langtool.collector.ICollectingParameters;

import java.util.EventListener;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Interface for an object requesting features for localization for the active selection.
 * <p>
 * The instance of interface is registered in ISelectionCollectingService to be notified
 * when selection is changed.
 *
 *
 */
public interface SelectionCollectingRequester
	extends EventListener
{

	/**
	 * Returns a default filter parameters used for the requester
	 *
	 * @return The collecting parameters.
	 */
	ICollectingParameters getCollectingParameters();

	/**
	 * Invoked each time a status of getting collecting result changes.
	 *
	 * @param event
	 *            indicates a currently changed status.
	 */
	void statusChanged(SelectionCollectingEvent event);

	/**
	 * Default accepts every part. Override to return false for parts whose selection this
	 * requester cannot handle.
	 */
	default boolean canProcessPart(IWorkbenchPart part)
	{
		return true;
	}
}
