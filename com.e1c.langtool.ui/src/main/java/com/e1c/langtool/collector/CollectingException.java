package com.e1c.langtool.collector;

/**
 * Collecting the strings of a source failed.
 */
public class CollectingException
    extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public CollectingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
