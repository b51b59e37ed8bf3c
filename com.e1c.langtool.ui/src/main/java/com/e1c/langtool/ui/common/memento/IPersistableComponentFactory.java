package com.e1c.langtool.ui.common.memento;

/**
 * Builds a persistable wrapper for a component, configured by the given annotation value.
 */
public interface IPersistableComponentFactory<A, T> {
    IPersistableComponent create(A annotation, T component);
}
