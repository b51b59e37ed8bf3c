package com.e1c.langtool.external;

/**
 * A translation service error; see the class name.
 */
public class ExceededQuotaException
    extends TranslationServiceException
{
    private static final long serialVersionUID = 1L;

    public ExceededQuotaException(String message)
    {
        super(message);
    }
}
