/*
 * Tree root that also tracks the selected item and notifies listeners.
 */
package com.e1c.langtool.ui.tree;

public interface IFeatureTree extends ITreeItemContainer {

	void addDeltaListener(IDeltaListener listener);
	void removeDeltaListener(IDeltaListener listener);

	ITreeItem getSelection();
	void setSelection(ITreeItem selection);

}
