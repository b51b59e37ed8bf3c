/*
 * Intermediate node for a shared key prefix, holding child items and showing its key without the
 * segments its parent already shows.
 */
package com.e1c.langtool.ui.tree;

import com.e1c.langtool.collector.FeatureKey;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;

public class GroupItem implements ITreeItem, ITreeItemContainer {

	private final ITreeItem parent;
	private final int skipKeySegments;
	private final FeatureKey key;

	private String presentation;
	private List<ITreeItem> children = new ArrayList<>();

	public GroupItem(ITreeItem parent, int skipKeySegments, FeatureKey key) {
		// At least one segment must stay visible; otherwise Assert.isLegal throws.
		Assert.isLegal(skipKeySegments < key.getSegmentCount(),
			"Skip Key Segments cannot be grater then segments in key");
		this.parent = parent;
		this.skipKeySegments = skipKeySegments;
		this.key = key;
	}

	@Override
	public List<ITreeItem> getChildren() {
		return children;
	}

	@Override
	public ITreeItem getParent() {
		return parent;
	}

	@Override
	public String getPresentation() {
		// Cached on first call; key [a, b, x, y] with skip 2 under group [a, b] shows [x, y].
		if (presentation == null)
			presentation = key.skipFirst(skipKeySegments).toString();
		return presentation;
	}

	@Override
	public boolean isFeatureValue() {
		return false;
	}

	@Override
	public int getSkippedKeySegments() {
		return skipKeySegments;
	}

	public FeatureKey getKey() {
		return key;
	}

}
