/*
 * Ranks tree elements by kind: value items first, then resource and group containers, then
 * anything else.
 */
package com.e1c.langtool.ui.tree;

import com.e1c.langtool.ui.TableViewerColumnComparator;

public class FeatureTreeComparator extends TableViewerColumnComparator {

	@Override
	public int category(Object element) {
		if (element instanceof IFeatureValueItem)
			return 0;
		if (element instanceof ITreeItemContainer)
			return 1;
		return 2;
	}
}
