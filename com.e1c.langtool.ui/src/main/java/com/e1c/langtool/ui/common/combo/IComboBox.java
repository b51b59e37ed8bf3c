package com.e1c.langtool.ui.common.combo;

import java.util.Optional;

/**
 * Combo box model over items of type T: an ordered item list addressed by index, plus one
 * selection exposed as an index and as an Optional.
 */
public interface IComboBox<T> {

    void select(int index);
    void deselect();
    int indexOf(T item);
    
    void addItem(int index, T item);
    void addItem(T item);
    void removeItem(int index);
    void clear();
    T getItem(int index);
    int count();
    
    int getSelectionIndex();
    Optional<T> getSelectionItem();
}
