/*
 * Top-level node for one resource path, used when a tree spans several resources; it has no
 * parent, shows the path and hides no key segments, so values placed directly under it show full
 * keys.
 */
package com.e1c.langtool.ui.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class ResourceItem implements ITreeItem, ITreeItemContainer {

	private final IPath id;
	private List<ITreeItem> children = new ArrayList<>();

	public ResourceItem(IPath id) {
		this.id = id;
	}

	@Override
	public List<ITreeItem> getChildren() {
		return children;
	}

	@Override
	public ITreeItem getParent() {
		return null;
	}

	@Override
	public String getPresentation() {
		return id.toString();
	}

	@Override
	public boolean isFeatureValue() {
		return false;
	}

	@Override
	public int getSkippedKeySegments() {
		return 0;
	}

}
