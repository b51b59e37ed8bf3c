/*
 * Wraps a tree viewer as a selection provider. Its selection is the last fired translation query
 * while a cell editor of the viewer is open, and the viewer's own selection otherwise. fireQuery
 * stores the query, notifies this provider's listeners at once, and notifies its post-selection
 * listeners later on the display thread. Listeners are kept in two lists of their own. Only while
 * viewer selection is enabled are they also attached to the viewer, so that they hear its changes
 * directly; setSelection always goes straight to the viewer.
 */
package com.e1c.langtool.internal.ui.view;

import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.query.ISingleTranslationQuery;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

/** Wrapper to propagate Queries' selection.
 */
public class QuerySelectionProvider implements IPostSelectionProvider, IQuerySelectionService
{

	/** Delegated selection provider.
	 * Selection events (if any) come from delegated provider if
	 * setEnableViewerSelection was invoked with param true.
	 */
	private final TreeViewer viewer;

	/**
	 * These lists record every registration, so that setEnableViewerSelection can replay them onto
	 * the viewer or take them off it.
	 */
	private ListenerList<ISelectionChangedListener> selectionChangedListeners = new ListenerList<>();
	private ListenerList<ISelectionChangedListener> postSelectionChangedListeners = new ListenerList<>();

	/**
	 * Last fired query; it is kept after the cell editor closes but is reported only while one is
	 * active.
	 */
	private ISingleTranslationQuery query;
	private boolean enableViewerSelection;

	/** Creates query selection provider.
	 * @param viewer the viewer that selection will be proxied. 
	 */
	public QuerySelectionProvider(TreeViewer viewer)
	{
		this.viewer = viewer;
	}

	@Override
	public void fireQuery(ISingleTranslationQuery query)
	{
		this.query = query;
		handleSet();
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		selectionChangedListeners.add(listener);

		if (enableViewerSelection)
		{
			viewer.addSelectionChangedListener(listener);
		}
	}

	@Override
	public ISelection getSelection()
	{
		// A fired query takes precedence over the viewer's selection while a cell editor of the
		// viewer is open.
		if (query != null && viewer.isCellEditorActive())
		{
			return new StructuredSelection(query);
		}
		else
		{
			return viewer.getSelection();
		}
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		selectionChangedListeners.remove(listener);
		// The listener is taken off the viewer whatever the flag is; removing a listener the
		// viewer does not hold has no effect in a JFace viewer.
		viewer.removeSelectionChangedListener(listener);
	}

	@Override
	public void setSelection(ISelection selection)
	{
		viewer.setSelection(selection);
	}

	@Override
	public void addPostSelectionChangedListener(ISelectionChangedListener listener)
	{
		postSelectionChangedListeners.add(listener);
		if (enableViewerSelection)
		{
			viewer.addPostSelectionChangedListener(listener);
		}
	}

	@Override
	public void removePostSelectionChangedListener(ISelectionChangedListener listener)
	{
		postSelectionChangedListeners.remove(listener);
		viewer.removePostSelectionChangedListener(listener);
	}

	protected void fireSelectionChanged(final SelectionChangedEvent event)
	{
		Object[] listeners = selectionChangedListeners.getListeners();
		for (final Object l : listeners)
		{
			try
			{
				// SafeRunnable reports a listener's exception itself, so one failing listener does
				// not stop the rest; the catch logs anything that still escapes.
				SafeRunnable.run(() -> ((ISelectionChangedListener) l).selectionChanged(event));
			}
			catch (Throwable e)
			{
				UiPlugin.logError(e);
			}
		}
	}

	protected void firePostSelectionChanged(final SelectionChangedEvent event)
	{
		Object[] listeners = postSelectionChangedListeners.getListeners();
		for (final Object l : listeners)
		{
			try
			{
				SafeRunnable.run(() -> ((ISelectionChangedListener) l).selectionChanged(event));
			}
			catch (Throwable e)
			{
				UiPlugin.logError(e);
			}
		}
	}

	private void handleSet()
	{
		// The immediate event reads the selection now, so a query fired while a cell editor is
		// active is reported as that query; with no active editor, listeners get the viewer's
		// selection instead.
		SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
		fireSelectionChanged(event);
		Display swtDisplay = viewer.getControl().getDisplay();
		// The post event is queued on the display and reads the selection again when it runs, so
		// it can differ from the immediate one if the cell editor closed in between; a disposed
		// display gets no post event.
		if (!swtDisplay.isDisposed())
		{
			swtDisplay.asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
					SelectionChangedEvent event = new SelectionChangedEvent(
							QuerySelectionProvider.this, getSelection());
					firePostSelectionChanged(event);
				}
			});
		}
	}

	/**
	 * When enabled, the listeners of this selection provider are also
	 * registered on the viewer, so they receive the viewer's selection
	 * changes; when disabled, they are removed from the viewer.
	 */
	public void setEnableViewerSelection(boolean enableViewerSelection)
	{
		this.enableViewerSelection = enableViewerSelection;
		
		// Both lists are replayed so that listeners added before the switch follow it too.
		for (ISelectionChangedListener l : selectionChangedListeners)
		{
			if (enableViewerSelection) viewer.addSelectionChangedListener(l);
			else viewer.removeSelectionChangedListener(l);
		}
		for (ISelectionChangedListener l : postSelectionChangedListeners)
		{
			if (enableViewerSelection) viewer.addPostSelectionChangedListener(l);
			else viewer.removePostSelectionChangedListener(l);
		}
	}

}
