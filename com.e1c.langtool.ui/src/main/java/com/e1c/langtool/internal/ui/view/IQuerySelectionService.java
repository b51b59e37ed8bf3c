/*
 * Receives the single-translation query for the value whose cell is being edited.
 */
package com.e1c.langtool.internal.ui.view;

import com.e1c.langtool.query.ISingleTranslationQuery;

public interface IQuerySelectionService
{
	public void fireQuery(ISingleTranslationQuery translationQuery);
}
