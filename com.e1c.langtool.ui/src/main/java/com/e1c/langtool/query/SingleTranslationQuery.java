/*
 * Immutable holder of the four query values. The only way to build one is createQuery, which
 * returns it as ISingleTranslationQuery.
 */
package com.e1c.langtool.query;

/**
 * A plain translation query.
 */
public final class SingleTranslationQuery
    implements ISingleTranslationQuery
{
    private final String text;
    private final String sourceLanguage;
    private final String targetLanguage;
    private final boolean processingNeeded;

    /**
     * Values are stored as given, with no checks, so null text or languages pass through to
     * whoever reads the query.
     */
    private SingleTranslationQuery(String text, String sourceLanguage, String targetLanguage, boolean processingNeeded)
    {
        this.text = text;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.processingNeeded = processingNeeded;
    }

    public static ISingleTranslationQuery createQuery(String text, String sourceLanguage, String targetLanguage,
        boolean processingNeeded)
    {
        return new SingleTranslationQuery(text, sourceLanguage, targetLanguage, processingNeeded);
    }

    @Override
    public String getText()
    {
        return text;
    }

    @Override
    public String getSourceLanguage()
    {
        return sourceLanguage;
    }

    @Override
    public String getTargetLanguage()
    {
        return targetLanguage;
    }

    @Override
    public boolean isProcessingNeeded()
    {
        return processingNeeded;
    }
}
