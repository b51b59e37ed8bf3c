/*
 * Adapts tree items to a JFace tree viewer. A container element gives its children and an item
 * gives its parent, while any other object has neither.
 */
package com.e1c.langtool.ui.tree;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Shows an {@link IFeatureTree}: its children are the top-level elements and every container
 * item gives its children.
 */
public class FeatureTreeContentProvider
    implements ITreeContentProvider
{
    @Override
    public Object[] getElements(Object inputElement)
    {
        // The viewer input is treated as a container, so its children become the top-level rows.
        return getChildren(inputElement);
    }

    @Override
    public Object[] getChildren(Object parentElement)
    {
        return parentElement instanceof ITreeItemContainer ? ((ITreeItemContainer)parentElement).getChildren().toArray()
            : new Object[0];
    }

    @Override
    public Object getParent(Object element)
    {
        return element instanceof ITreeItem ? ((ITreeItem)element).getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element)
    {
        // Only a container with a non-empty child list counts as having children, so an empty
        // container shows no expand arrow.
        return element instanceof ITreeItemContainer && !((ITreeItemContainer)element).getChildren().isEmpty();
    }
}
