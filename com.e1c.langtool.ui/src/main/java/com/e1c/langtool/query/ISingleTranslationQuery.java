package com.e1c.langtool.query;

/**
 * Translate this text from the source language into the target language.
 */
public interface ISingleTranslationQuery
{
    String getText();

    String getSourceLanguage();

    String getTargetLanguage();

    /**
     * Whether the text is CamelCase and needs splitting into words before translation.
     */
    boolean isProcessingNeeded();
}
