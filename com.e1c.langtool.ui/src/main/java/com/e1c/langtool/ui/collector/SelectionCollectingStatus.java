package com.e1c.langtool.ui.collector;

/**
 * Defines a status of collecting result for the current selection
 *
 * @see ISelectionCollectingService
 *
 */
public enum SelectionCollectingStatus
{
	/** A status reporting selection is not applicable for collecting (e.g. was not changed yet or contains unsupported elements) */
	NOT_SELECTED,
	/** A status reporting collecting is in progress */
	COLLECTING,
	/** A status reporting all values are collected */
	UPDATED;

}
