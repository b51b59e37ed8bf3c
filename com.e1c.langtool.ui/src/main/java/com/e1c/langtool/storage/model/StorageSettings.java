/*
 * Holds one storage's id, display text and read-only flag as an immutable value, compared on all
 * three fields.
 */
package com.e1c.langtool.storage.model;

import com.e1c.langtool.storage.StorageID;

import java.util.Objects;

/**
 * The settings of one storage of a project.
 */
public class StorageSettings
{
    private final StorageID storageId;
    private final String presentation;
    private final boolean readOnly;

    public StorageSettings(StorageID storageId, String presentation, boolean readOnly)
    {
        this.storageId = storageId;
        this.presentation = presentation;
        this.readOnly = readOnly;
    }

    public StorageID getStorageId()
    {
        return storageId;
    }

    public String getPresentation()
    {
        return presentation;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality requires the exact same class, so an EditSettings never equals a plain
        // StorageSettings with the same fields. storageId must be non-null for this call.
        return obj != null && obj.getClass() == getClass() && storageId.equals(((StorageSettings)obj).storageId)
            && readOnly == ((StorageSettings)obj).readOnly
            && Objects.equals(presentation, ((StorageSettings)obj).presentation);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares, so equal objects have equal hashes.
        return Objects.hash(storageId, presentation, readOnly);
    }
}
