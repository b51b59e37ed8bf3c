package com.e1c.langtool.platform;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * A workspace project with its translation settings.
 */
public interface ITranslatingProject
{
    IProject getProject();

    boolean isTranslating();

    /**
     * The source language of the project's strings, or null when none is set.
     */
    TranslateLanguage getDefaultLanguage();

    /**
     * Every target language: the interface strings are translated into all of them.
     */
    List<TranslateLanguage> getInterfaceLanguages();

    /**
     * The target languages of model strings.
     */
    List<TranslateLanguage> getModelLanguages();
}
