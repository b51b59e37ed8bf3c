/*
 * Tree item wrapping one FeatureValue, unlike resource and group items.
 */
package com.e1c.langtool.ui.tree;

import com.e1c.langtool.collector.FeatureValue;

public interface IFeatureValueItem extends ITreeItem {

	FeatureValue getFeatureValue();

}
