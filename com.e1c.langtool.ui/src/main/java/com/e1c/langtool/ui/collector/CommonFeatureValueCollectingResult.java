/*
 * Holds one collecting result: the source, its collected values, and the part, selection and
 * editing context it was made for. The project is looked up through the supplied function each
 * time it is asked for. Disposing empties the values and drops the part, selection and context,
 * after which their getters return null, while the source and the project lookup stay usable.
 */
package com.e1c.langtool.ui.collector;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.storage.IEditingContext;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public class CommonFeatureValueCollectingResult
	implements FeatureValueCollectingResult
{

	private final TranslationSource source;
	private final Function<TranslationSource, ITranslatingProject> projectProvider;
	/**
	 * This is the same collection the caller passed in, and dispose clears it in place.
	 */
	private final Collection<FeatureValue> values;
	private final AtomicBoolean disposed = new AtomicBoolean();
	/**
	 * It is not final because dispose nulls it, as it does the selection and the context.
	 */
	private IWorkbenchPart part;
	private ISelection selection;
	private IEditingContext context;

	public CommonFeatureValueCollectingResult(TranslationSource source, Collection<FeatureValue> values, IWorkbenchPart part, ISelection selection, IEditingContext context,
		Function<TranslationSource, ITranslatingProject> projectProvider)
	{
		this.source = source;
		this.values = values;
		this.part = part;
		this.selection = selection;
		this.context = context;
		this.projectProvider = projectProvider;
	}

	@Override
	public ITranslatingProject getProject()
	{
		return projectProvider.apply(getSourceObject());
	}

	@Override
	public TranslationSource getSourceObject()
	{
		return source;
	}

	@Override
	public IWorkbenchPart getSelectedPart()
	{
		return part;
	}

	@Override
	public ISelection getSelection()
	{
		return selection;
	}

	@Override
	public Collection<FeatureValue> getValues()
	{
		return values;
	}

	@Override
	public IEditingContext getEditingContext()
	{
		return context;
	}

	@Override
	public void dispose()
	{
		// The flag is set before anything is released, so isDisposed already reports true while
		// clearing is under way.
		disposed.set(true);
		values.clear();
		this.part = null;
		this.selection = null;
		this.context = null;
	}

	@Override
	public boolean isDisposed()
	{
		return disposed.get();
	}

}
