/*
 * Unchecked, so it passes through interfaces and lambdas, such as the registry's provider factory,
 * without throws clauses. The two-argument constructor keeps the cause.
 */
package com.e1c.langtool.external;

/**
 * An external translation service failed.
 */
public class TranslationServiceException
    extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public TranslationServiceException(String message)
    {
        super(message);
    }

    public TranslationServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
