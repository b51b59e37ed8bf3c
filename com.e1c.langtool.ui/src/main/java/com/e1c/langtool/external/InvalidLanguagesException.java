package com.e1c.langtool.external;

/**
 * A translation service error; see the class name.
 */
public class InvalidLanguagesException
    extends TranslationServiceException
{
    private static final long serialVersionUID = 1L;

    public InvalidLanguagesException(String message)
    {
        super(message);
    }
}
