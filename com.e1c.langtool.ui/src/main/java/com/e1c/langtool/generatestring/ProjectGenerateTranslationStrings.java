/*
 * Generates strings for the whole project by giving the generator a single source for it.
 */
package com.e1c.langtool.generatestring;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.resource.ResourceTranslationSource;

import java.util.Collection;
import java.util.List;

/**
 * Generates the strings of the whole project.
 */
public class ProjectGenerateTranslationStrings
    extends TranslationStringsGenerator
{
    @Override
    protected Collection<TranslationSource> getSources()
    {
        // The project is passed as both constructor arguments, so the translating project must be
        // set before collecting.
        return List.of(new ResourceTranslationSource(getProject(), getProject()));
    }
}
