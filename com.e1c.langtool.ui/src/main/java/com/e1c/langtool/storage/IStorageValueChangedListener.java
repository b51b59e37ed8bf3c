package com.e1c.langtool.storage;

/**
 * Told of every translation that a storage writes or removes, on any thread.
 */
public interface IStorageValueChangedListener
{
    void changed(StorageValueChangeEvent event);
}
