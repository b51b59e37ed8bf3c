/*
 * Generates strings only for the sources handed in through setProjectObjects.
 */
package com.e1c.langtool.generatestring;

import com.e1c.langtool.TranslationSource;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Generates the strings of the selected sources of the project.
 */
public class ProjectObjectsGenerateTranslationStrings
    extends TranslationStringsGenerator
{
    /**
     * The list starts empty, so collecting before setProjectObjects finds nothing.
     */
    private Collection<TranslationSource> projectObjects = new ArrayList<>();

    public void setProjectObjects(Collection<TranslationSource> projectObjects)
    {
        // The collection is stored as given, not copied. A null collection would fail in
        // collectStrings when it asks for the size.
        this.projectObjects = projectObjects;
    }

    @Override
    protected Collection<TranslationSource> getSources()
    {
        return projectObjects;
    }
}
