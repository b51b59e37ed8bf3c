/*
 * Event sent when a tree's selection is set; the source is the tree and the payload is the newly
 * selected item.
 */
package com.e1c.langtool.ui.tree;

import java.util.EventObject;

public class DeltaChangedEvent extends EventObject {

	private static final long serialVersionUID = -8626721954724905303L;

	protected ITreeItem selection;

	public DeltaChangedEvent(IFeatureTree source, ITreeItem selection) {
		super(source);
		this.selection = selection;
	}

	public ITreeItem getSelection() {
		return selection;
	}

}
