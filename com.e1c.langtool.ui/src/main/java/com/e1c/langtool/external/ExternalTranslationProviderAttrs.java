package com.e1c.langtool.external;

/**
 * The description of a contributed translation provider.
 */
public class ExternalTranslationProviderAttrs
{
    private final String id;
    private final String name;
    private final int order;

    public ExternalTranslationProviderAttrs(String id, String name, int order)
    {
        this.id = id;
        this.name = name;
        this.order = order;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The explicit sort order when greater than 0.
     */
    public int getOrder()
    {
        return order;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
