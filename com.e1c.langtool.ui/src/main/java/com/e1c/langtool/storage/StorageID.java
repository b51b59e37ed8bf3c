package com.e1c.langtool.storage;

import java.util.Objects;

/**
 * The id of a storage: the id of its provider and an optional segment. The string form
 * "provider" or "provider:segment" is read back by {@link #create(String)}.
 */
public final class StorageID
{
    private final String providerId;
    private final String segment;

    public StorageID(String providerId, String segment)
    {
        this.providerId = providerId;
        this.segment = segment;
    }

    /**
     * The id of the given string form, or null for null.
     */
    public static StorageID create(String id)
    {
        if (id == null || id.isBlank())
        {
            return null;
        }
        int split = id.indexOf(':');
        return split < 0 ? new StorageID(id.trim(), null)
            : new StorageID(id.substring(0, split).trim(), id.substring(split + 1).trim());
    }

    public String getProviderId()
    {
        return providerId;
    }

    public String getSegment()
    {
        return segment;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof StorageID && providerId.equals(((StorageID)obj).providerId)
            && Objects.equals(segment, ((StorageID)obj).segment);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(providerId, segment);
    }

    @Override
    public String toString()
    {
        return segment == null ? providerId : providerId + ':' + segment;
    }
}
