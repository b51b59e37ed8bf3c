package com.e1c.langtool.external;

/**
 * A translation service error; see the class name.
 */
public class InvalidTextException
    extends TranslationServiceException
{
    private static final long serialVersionUID = 1L;

    public InvalidTextException(String message)
    {
        super(message);
    }
}
