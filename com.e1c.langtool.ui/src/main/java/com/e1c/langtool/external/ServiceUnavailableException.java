package com.e1c.langtool.external;

/**
 * A translation service error; see the class name.
 */
public class ServiceUnavailableException
    extends TranslationServiceException
{
    private static final long serialVersionUID = 1L;

    public ServiceUnavailableException(String message)
    {
        super(message);
    }
}
