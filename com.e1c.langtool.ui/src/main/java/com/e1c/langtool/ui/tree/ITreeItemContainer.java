/*
 * Node with child items; builders add children by mutating the returned list.
 */
package com.e1c.langtool.ui.tree;

import java.util.List;

public interface ITreeItemContainer {
	public List<ITreeItem> getChildren();
}
