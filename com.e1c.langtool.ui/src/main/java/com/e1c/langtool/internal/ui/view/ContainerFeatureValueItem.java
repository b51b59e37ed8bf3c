/*
 * A feature value tree item that can also hold child items. The child list starts empty, and
 * getChildren returns that same list, so changes made to the returned list change the item's
 * children.
 */
package com.e1c.langtool.internal.ui.view;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.ui.tree.FeatureValueItem;
import com.e1c.langtool.ui.tree.ITreeItem;
import com.e1c.langtool.ui.tree.ITreeItemContainer;
import com.google.common.collect.Lists;

import java.util.List;

public class ContainerFeatureValueItem extends FeatureValueItem implements ITreeItemContainer
{
	private List<ITreeItem> children = Lists.newArrayList();
	
	public ContainerFeatureValueItem(ITreeItem parent, FeatureValue value, int skipKeySegments)
	{
		super(parent, value, skipKeySegments);
	}	
	
	@Override
	public List<ITreeItem> getChildren()
	{
		return children;
	}
}
