package com.e1c.langtool.generatestring;

/**
 * How a missing translation is filled up when strings are generated.
 */
public enum FillUpType
{
    NOT_FILLUP, FROM_SOURCE_LANGUAGE, FROM_PROVIDER;

    /**
     * The type of the given name; NOT_FILLUP for null or an unknown name.
     */
    public static FillUpType fromString(String name)
    {
        for (FillUpType type : values())
        {
            if (type.name().equals(name))
            {
                return type;
            }
        }
        return NOT_FILLUP;
    }
}
