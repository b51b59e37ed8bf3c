/*
 * Presents a list of items as a drop-down menu on a JFace action, acting as a combo box. The
 * action is its own menu creator, and each time the menu is requested it is rebuilt from the
 * current data, with one contribution item per entry. Choosing an entry runs an action that calls
 * select with that entry's index; select stores the index and notifies registered listeners with a
 * null event. The item list and the selected index are stored separately, so edits to the list
 * neither move nor clear the selection.
 */
package com.e1c.langtool.ui.common.combo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class MenuActionComboBox<T> extends Action implements IComboBox<T>, IAction, IMenuCreator {

    /**
     * Produces the menu entry for each item and its position.
     */
    private IContributionItemFactory<T> itemFactory;
    private ListenerList<SelectionListener> listenerList = new ListenerList<>();
    private Menu menu;

    /**
     * -1 means no selection. It is not adjusted when items are added or removed, so it can end up
     * pointing at another item or past the end.
     */
    private int selectedIndex = -1;
    /**
     * The three-argument constructor stores the caller's list itself, so later changes through
     * either reference are seen by both.
     */
    private List<T> data = new ArrayList<>();
    
    public MenuActionComboBox(IContributionItemFactory<T> itemFactory) {
        this.itemFactory = itemFactory;
        // Registering itself as the menu creator makes the drop-down call getMenu on this object.
        setMenuCreator(this);
    }
    
    public MenuActionComboBox(ILabelProvider labelProvider) {
        // The default factory needs a reference to this combo, so that its menu actions can call
        // select.
        this.itemFactory = new ItemFactory<T>(this, labelProvider);
        setMenuCreator(this);
    }
    
    public MenuActionComboBox(ILabelProvider labelProvider, List<T> content) {
        this.itemFactory = new ItemFactory<T>(this, labelProvider);
        this.data = content;
        setMenuCreator(this);
    }
    
    public void addSelectionListener(SelectionListener selectionListener) {
        listenerList.add(selectionListener);
    }
    
    public void removeSelectionListener(SelectionListener selectionListener) {
        listenerList.remove(selectionListener);
    }

    /**
     * This is the IMenuCreator callback; it frees the last built menu, and getMenu builds a fresh
     * one on the next request.
     */
    @Override
    public void dispose() {
        if (menu != null) {
            menu.dispose();
            menu = null;
        }
    }
    
    @Override
    public Menu getMenu(Control parent) {
        // The previous menu is disposed before a new one is built, so repeated openings do not
        // pile up native menus and the entries always match the current data.
        if (menu != null) {
            menu.dispose();
        }
        
        menu = new Menu(parent);
        
        for (int i = 0; i < data.size(); i++) {
            IContributionItem item = itemFactory.create(data.get(i), i);
            // A fill index of -1 appends each entry, so menu order follows list order.
            item.fill(menu, -1);
        }
        
        return menu;
    }

    @Override
    public Menu getMenu(Menu parent) {
        // Null means no cascading submenu is offered when the action is placed inside another
        // menu.
        return null;
    }

    @Override
    public synchronized void deselect() {
        // Listeners are notified even if nothing was selected before.
        selectedIndex = -1;
        fireSelectionListeners();
    }
    
    @Override
    public synchronized void select(int index) {
        // Only existing positions are accepted; with 3 items, select(3) or select(-1) throws.
        // Listeners fire even when the index is unchanged.
        if (index < 0 || index >= data.size()) {
            throw new IndexOutOfBoundsException();
        }
        selectedIndex = index;
        fireSelectionListeners();
    }

    @Override
    public int indexOf(T item) {
        for (int i = 0; i < data.size(); i++) {
            // Comparison uses the stored entry's equals method, and with duplicate entries the
            // first match wins.
            if (data.get(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void addItem(int index, T item) {
        // Edits do not refresh an open menu or shift selectedIndex. For example, inserting at 0
        // while index 1 is selected leaves index 1, which now holds the former item 0.
        data.add(index, item);
    }

    @Override
    public void addItem(T item) {
        data.add(item);
    }
    
    @Override
    public void removeItem(int index) {
        data.remove(index);
    }
    
    @Override
    public void clear() {
        data.clear();
    }
    
    @Override
    public T getItem(int index) {
        return data.get(index);
    }
    
    @Override
    public int count() {
        return data.size();
    }
    
    @Override
    public int getSelectionIndex() {
        return selectedIndex;
    }
    
    @Override
    public Optional<T> getSelectionItem() {
        // The bounds check covers a selection left past the end by removeItem or clear, returning
        // empty instead of throwing.
        return selectedIndex >= 0 && selectedIndex < data.size() ? 
                Optional.of(data.get(selectedIndex)) :
                Optional.empty();
    }

    private void fireSelectionListeners() {
        listenerList.forEach(listener -> {
            // Listeners receive a null event, so they must read getSelectionIndex or
            // getSelectionItem rather than the event.
            listener.widgetSelected(null);
        });
    }

    public interface IContributionItemFactory<V> {
        /**
         * The index is passed so the created entry can select by position rather than by item
         * equality.
         */
        IContributionItem create(V item, int index);
    }
    
    public static class ItemFactory<V> implements IContributionItemFactory<V> {

        MenuActionComboBox<V> combo;
        private ILabelProvider labelProvider;

        public ItemFactory(MenuActionComboBox<V> combo, ILabelProvider labelProvider) {
            this.combo = combo;
            this.labelProvider = labelProvider;
        }

        @Override
        public IContributionItem create(V item, int index) {
            return new ActionContributionItem(createAction(item, index));
        };

        protected Action createAction(V item, int index) {
            // The index is captured when the menu is built. Because getMenu rebuilds on every
            // request, it matches the list as it was when the menu was opened.
            Action action = new Action() {
                @Override
                public void run() {
                    combo.select(index);
                }
            };

            String text = labelProvider.getText(item);
            // A null label leaves the action text unset instead of clearing it.
            if (text != null) {
                action.setText(text);
            }

            Image image = labelProvider.getImage(item);
            if (image != null) {
                // Actions take images as descriptors, so the provider's image is wrapped in one.
                ImageDescriptor descriptor = ImageDescriptor.createFromImage(image);
                action.setImageDescriptor(descriptor);
            }

            return action;
        }
    }
}
