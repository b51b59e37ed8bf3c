/*
 * Builds the item tree for a collection of feature values, either as a flat list or grouped by
 * shared key-segment prefixes. fillUpTree first buckets values by resource and records each
 * resource's key segments in a StringKeyTreeItem trie. It then turns the trie's branch points into
 * GroupItem nodes, and only afterwards places each value under the deepest matching group, so
 * groups must exist before values are placed. With several resources, ResourceItem nodes form the
 * top level; with one, groups and values go straight under the tree. createGroupItem,
 * createFeatureValueItem and createResourceItem are the overridable hooks fillUpTree uses to build
 * nodes.
 */
package com.e1c.langtool.ui.tree;

import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.SegmentFeatureKey;
import com.e1c.langtool.common.Pair;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

public abstract class AbstractTreeFactory
{
	/**
	 * Maps each resource path to its ResourceItem paired with a trie of that resource's key
	 * segments; the item is created once per path, for the first value seen with it, and later
	 * values with the same path only extend the trie.
	 */
	private Map<IPath, Pair<ITreeItem, StringKeyTreeItem>> createResourceItems(
		Collection<FeatureValue> values)
	{
		Map<IPath, Pair<ITreeItem, StringKeyTreeItem>> resources = new HashMap<>();
		for (FeatureValue value : values)
		{
			Pair<ITreeItem, StringKeyTreeItem> pair =
				resources.get(value.getContextKey().getResourceId());
			if (pair == null)
			{
				pair = new Pair<>(createResourceItem(value), new StringKeyTreeItem(null));
				resources.put(value.getContextKey().getResourceId(), pair);
			}
			fillKeyTree(pair.getValue(), value);
		}
		return resources;
	}

	private static void fillKeyTree(StringKeyTreeItem keyTree, FeatureValue value)
	{
		FeatureKey key = value.getContextKey().getFeatureKey();
		// Keys of zero or one segment add nothing to the trie, so such values never cause a branch
		// and thus never a group.
		if (key.getSegmentCount() <= 1)
			return;
		StringKeyTreeItem parent = keyTree;
		// Walks down one level per segment, the last one included, reusing a child with equal
		// segment text and appending a new one otherwise; for keys [a, b, c] and [a, b, d] the
		// trie becomes a, then b, then {c, d}.
		for (String segment : key.getSegments())
		{
			StringKeyTreeItem foundChild = null;
			for (StringKeyTreeItem child : parent.childs)
			{
				if (segment.equals(child.key))
				{
					foundChild = child;
					break;
				}
			}
			if (foundChild == null)
			{
				foundChild = new StringKeyTreeItem(segment);
				parent.childs.add(foundChild);
			}
			parent = foundChild;
		}
	}

	/**
	 * Computes how many leading key segments are shared by all values and can be hidden.
	 */
	protected static int getMinimalSkipKeySegment(Collection<FeatureValue> values)
	{
		// Starts high so the first value's segment count minus one sets the bound; an empty
		// collection returns 1000 unchanged. The result is at most any key's segment count minus
		// one, so each value keeps its last segment visible.
		int min = 1000;
		FeatureKey prefix = SegmentFeatureKey.EMPTY;
		for (FeatureValue value : values)
		{
			min = Math.min(min, value.getContextKey().getFeatureKey().getSegmentCount() - 1);
			// A key that does not extend the prefix shortens it from the end until it does, and
			// the bound drops to that shared length: [a, b, c] sets prefix [a, b] and bound 2,
			// then [a, x] lowers the bound to 1, fails [a, b], matches [a] and keeps 1.
			if (!value.getContextKey().getFeatureKey().startsWith(prefix))
			{
				for (int i = 1; i <= prefix.getSegmentCount(); i++)
				{
					FeatureKey newPrefix = prefix.skipLast(i);
					if (value.getContextKey().getFeatureKey().startsWith(newPrefix))
					{
						prefix = newPrefix;
						min = Math.min(min, prefix.getSegmentCount());
						break;
					}
				}
			}
			else
			{
				// A key that extends the prefix replaces it with that key minus its last segment.
				prefix = value.getContextKey().getFeatureKey().skipLast(1);
			}
			// Zero cannot go lower, so the scan stops early.
			if (min == 0)
				break;
		}
		return min;
	}

	/**
	 * @return the {@link IFeatureTree}
	 */
	public IFeatureTree createFeatureTree()
	{
		return new FeatureTree();
	}

	/**
	 * @return a {@link IFeatureValueItem}
	 */
	public IFeatureValueItem createFeatureValueItem(
		ITreeItem parent, FeatureValue value, int skipKeySegments)
	{
		return new FeatureValueItem(parent, value, skipKeySegments);
	}

	/**
	 * @return a {@link GroupItem}
	 */
	public GroupItem createGroupItem(ITreeItem parent, int skipKeySegments, FeatureKey key)
	{
		return new GroupItem(parent, skipKeySegments, key);
	}

	/**
	 * @return a {@link ResourceItem}
	 */
	public ResourceItem createResourceItem(FeatureValue value)
	{
		return new ResourceItem(value.getContextKey().getResourceId());
	}

	// Creates group items only where the key tree branches; single-child chains are collapsed.
	private void createGroups(ITreeItemContainer container, StringKeyTreeItem tree,
		int skipSegment, FeatureKey parentKey)

	{
		ITreeItem parent = null;
		if (container instanceof ITreeItem)
		{
			parent = (ITreeItem)container;
		}
		// Trie leaves are the final segments of value keys, so they yield no group.
		if (tree.childs.size() == 0 && tree.key != null)
			return;
		// A node with one child is folded into that child, passing on the key built so far, so a
		// chain a then b becomes one group key [a, b] instead of nested groups.
		if (tree.childs.size() == 1)
		{
			FeatureKey key = tree.key != null ? parentKey.append(tree.key) : parentKey;
			createGroups(container, tree.childs.get(0), skipSegment, key);
			return;
		}
		FeatureKey key = tree.key != null ? parentKey.append(tree.key) : parentKey;
		ITreeItemContainer newParent = container;
		int newSkipSegment = skipSegment;
		// The null-keyed root adds no group and its children recurse into the same container. A
		// named branch node gets a group whose children skip the group's full key length, so a
		// nested group shows only segments beyond its parent; trie a, b, {c, d} yields one group
		// [a, b].
		if (tree.key != null)
		{
			GroupItem child = createGroupItem(parent, skipSegment, key);
			container.getChildren().add(child);
			newParent = child;
			newSkipSegment = key.getSegmentCount();
		}
		for (StringKeyTreeItem item : tree.childs)
		{
			createGroups(newParent, item, newSkipSegment, key);
		}
	}

	/**
	 * Appends to the tree's existing children without clearing them; isHierarhical chooses
	 * grouping over a flat list.
	 */
	public void fillUpTree(IFeatureTree tree, Collection<FeatureValue> values,
		boolean isHierarhical)
	{
		Map<IPath, Pair<ITreeItem, StringKeyTreeItem>> resourceItems =
			createResourceItems(values);
		final boolean singleResource = resourceItems.size() == 1;
		// Shared-prefix trimming applies only to a flat list of one resource; every other mode
		// starts from zero skipped segments and takes the skip from the parent found below.
		int itemMinimalSkipKeySegment =
			singleResource && !isHierarhical ? getMinimalSkipKeySegment(values) : 0;
		// All groups are built before any value is placed, because findParentGroup only searches
		// groups already present in the containers.
		for (Pair<ITreeItem, StringKeyTreeItem> value : resourceItems.values())
		{
			if (!singleResource)
				tree.getChildren().add(value.getKey());
			if (singleResource && isHierarhical)
			{
				createGroups(tree, value.getValue(), itemMinimalSkipKeySegment,
					SegmentFeatureKey.EMPTY);
			}
			else
			{
				if (isHierarhical)
				{
					createGroups((ITreeItemContainer)value.getKey(), value.getValue(),
						itemMinimalSkipKeySegment, SegmentFeatureKey.EMPTY);
				}
			}
		}
		for (FeatureValue value : values)
		{
			ITreeItem parent = null;
			ITreeItemContainer container = null;
			int skipKeySegments = itemMinimalSkipKeySegment;
			Pair<ITreeItem, StringKeyTreeItem> pair = resourceItems
				.get(value.getContextKey().getResourceId());
			if (!singleResource)
			{
				parent = pair.getKey();
				container = (ITreeItemContainer)parent;
			}
			else
			{
				container = tree;
			}
			// Values with one-segment keys are never matched against groups, so they stay directly
			// in the resource item or the tree.
			final boolean createGroups =
				isHierarhical && value.getContextKey().getFeatureKey().getSegmentCount() > 1;
			if (createGroups)
			{
				parent = findParentGroup(container, value);
			}
			if (parent != null)
			{
				// Inside a group a value skips exactly the group's key segments; under a default
				// ResourceItem the skip is 0, showing the full key.
				skipKeySegments = parent.getSkippedKeySegments();
				if (parent instanceof GroupItem)
				{
					skipKeySegments = ((GroupItem)parent).getKey().getSegmentCount();
				}
				container = (ITreeItemContainer)parent;
			}
			ITreeItem item = createFeatureValueItem(parent, value, skipKeySegments);
			container.getChildren().add(item);
		}
	}

	/**
	 * Descends through the first GroupItem at each level whose key prefixes the value's key and
	 * returns the deepest one; with no match it returns the scope when that is an item, or null
	 * for a scope such as FeatureTree.
	 */
	protected ITreeItem findParentGroup(ITreeItemContainer scope, FeatureValue currentValue)
	{
		for (ITreeItem item : scope.getChildren())
		{
			if (item instanceof GroupItem && currentValue.getContextKey().getFeatureKey()
				.startsWith(((GroupItem)item).getKey()))
			{
				return findParentGroup((GroupItem)item, currentValue);
			}
		}
		return scope instanceof ITreeItem ? (ITreeItem)scope : null;
	}

}
