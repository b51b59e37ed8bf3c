/*
 * Tree node; getSkippedKeySegments tells how many leading key segments it hides.
 */
package com.e1c.langtool.ui.tree;

public interface ITreeItem {
	ITreeItem getParent();

	String getPresentation();

	boolean isFeatureValue();

	int getSkippedKeySegments();
}
