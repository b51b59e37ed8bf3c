/*
 * Leaf item for one feature value, labelled with its key minus a prefix of skipped segments, with
 * the last segment replaced by the feature's presentation text.
 */
package com.e1c.langtool.ui.tree;

import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;

public class FeatureValueItem implements IFeatureValueItem {

	private final ITreeItem parent;
	protected final FeatureValue value;
	private final int skipKeySegments;

	private String presentation;

	public FeatureValueItem(ITreeItem parent, FeatureValue value, int skipKeySegments) {
		this.parent = parent;
		this.value = value;
		this.skipKeySegments = skipKeySegments;
	}

	@Override
	public ITreeItem getParent() {
		return parent;
	}

	@Override
	public String getPresentation() {
		// Computed on first call and cached, so later changes to the value do not reach the label.
		if (presentation == null) {
			FeatureKey key;
			if (skipKeySegments > 0) {
				// At least the last segment always remains: key [a, b, c] with skip 1 keeps [b,
				// c], with skip 5 keeps only [c]; then c is replaced by the presentation.
				if (skipKeySegments < value.getContextKey().getFeatureKey().getSegmentCount())
					key = value.getContextKey().getFeatureKey().skipFirst(skipKeySegments);
				else
					key = value.getContextKey().getFeatureKey().skipFirst(
						value.getContextKey().getFeatureKey().getSegmentCount() - 1);
			}
			else
				key = value.getContextKey().getFeatureKey();
			key = key.skipLast(1).append(value.getContextKey().getFeatureSettings().getPresentation());
			presentation = key.toString();
		}
		return presentation;
	}

	@Override
	public boolean isFeatureValue() {
		return true;
	}

	@Override
	public int getSkippedKeySegments() {
		return skipKeySegments;
	}

	@Override
	public FeatureValue getFeatureValue() {
		return value;
	}

}
