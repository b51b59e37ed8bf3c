package com.e1c.langtool.ui.collector;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.storage.IEditingContext;

import java.util.Collection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The interface implemented the results of collecting feature values for the selection. Also
 * provides access to the editing context where corresponding actions may be performed.
 *
 */
public interface FeatureValueCollectingResult
{
	/**
	 * Returns current project
	 *
	 * @return The project
	 */
	ITranslatingProject getProject();

	/**
	 * Returns the result's underlying source object under collecting values
	 *
	 * @return The source object
	 */
	TranslationSource getSourceObject();

	/**
	 * Returns a part for which result were produced
	 *
	 * @return The selected part
	 */
	IWorkbenchPart getSelectedPart();

	/**
	 * Returns a selection for which result were produced
	 *
	 * @return The selection
	 */
	ISelection getSelection();

	/**
	 * Returns a collection of features collected for the source object
	 *
	 * @return The collected features.
	 */
	Collection<FeatureValue> getValues();

	/**
	 * Returns an editing context initialized for the source object.
	 *
	 * @return The editing context
	 */
	IEditingContext getEditingContext();

	/**
	 * Disposes the result and frees resources.
	 * <p>
	 * <i>Note: if context was used to update string resources before this
	 * method called, caller should take care on saving the changes (e.g.
	 * by calling {@link IEditingContext#saveChanges()})</i>
	 */
	void dispose();

	/**
	 * Checks whether the result and its context is disposed
	 *
	 * @return <code>true</code> if is disposed.
	 */
	boolean isDisposed();
}
