package com.e1c.langtool.external;

import com.e1c.langtool.query.ISingleTranslationQuery;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Translates with the contributed providers.
 */
public interface IExternalTranslationManager
{
    ITranslationProviderRegistry getTranslationProviderRegistry();

    /**
     * The provider's translation variants of the query, never null.
     *
     * @throws TranslationServiceException when the provider fails or is unknown
     */
    List<String> translate(ISingleTranslationQuery query, String providerId, IProgressMonitor monitor);
}
