/*
 * Mutable trie node of key segments; a null key marks the root, and children keep insertion order.
 */
package com.e1c.langtool.ui.tree;

import java.util.ArrayList;
import java.util.List;

class StringKeyTreeItem {
	public final String key;
	public final List<StringKeyTreeItem> childs = new ArrayList<>();

	public StringKeyTreeItem(String key) {
		this.key = key;
	}
}
