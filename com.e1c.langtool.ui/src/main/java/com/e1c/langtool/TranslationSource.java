package com.e1c.langtool;

import org.eclipse.core.resources.IProject;

/**
 * Something whose translatable strings can be collected.
 */
public interface TranslationSource
{
    /**
     * The translating project of the source, or null.
     */
    IProject getProject();
}
