/*
 * Callback for selection changes reported by FeatureTree.setSelection.
 */
package com.e1c.langtool.ui.tree;

public interface IDeltaListener {

	void selectionChanged(DeltaChangedEvent event);

}
