package com.e1c.langtool.external;

/**
 * A translation service error; see the class name.
 */
public class InvalidAccessKeyException
    extends TranslationServiceException
{
    private static final long serialVersionUID = 1L;

    public InvalidAccessKeyException(String message)
    {
        super(message);
    }
}
