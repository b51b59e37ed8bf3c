/*
 * Holds the top-level items, the current selection and the registered listeners; setSelection
 * stores the item and then notifies every listener with a DeltaChangedEvent.
 */
package com.e1c.langtool.ui.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.SafeRunnable;

public class FeatureTree implements IFeatureTree {

	private ListenerList<IDeltaListener> selectionChangedListeners = new ListenerList<>();
	private List<ITreeItem> children = new ArrayList<>();
	private ITreeItem selected = null;

	@Override
	public List<ITreeItem> getChildren() {
		return children;
	}

	@Override
	public ITreeItem getSelection() {
		return selected;
	}

	@Override
	public void setSelection(ITreeItem selectedValue) {
		this.selected = selectedValue;
		// Listeners are notified on every call, even when the same item is set again.
		fireSelectionChanged(new DeltaChangedEvent(this, selectedValue));
	}

	@Override
	public void addDeltaListener(IDeltaListener listener) {
		selectionChangedListeners.add(listener);
	}

	@Override
	public void removeDeltaListener(IDeltaListener listener) {
		selectionChangedListeners.remove(listener);
	}

	protected void fireSelectionChanged(final DeltaChangedEvent event) {
		for (final IDeltaListener listener : selectionChangedListeners) {
			// Each callback runs inside SafeRunnable, so an exception from one listener is
			// reported and the remaining listeners still run.
			SafeRunnable.run(new SafeRunnable() {
				@Override
				public void run() {
					listener.selectionChanged(event);
				}
			});
		}
	}

}
