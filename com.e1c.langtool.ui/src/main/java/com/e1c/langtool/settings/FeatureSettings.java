/*
 * Immutable value object of the translation flags of a feature kind and its label. It is compared
 * over all seven fields, so two settings built from the same values are interchangeable in sets
 * and as map keys.
 */
package com.e1c.langtool.settings;

import java.util.Objects;

/**
 * The translation settings of a kind of feature.
 */
public class FeatureSettings
{
    /**
     * Backs both isInterface and isModel, so every feature kind is exactly one of interface or
     * model, never both.
     */
    private final boolean interfaceString;
    private final boolean id;
    private final boolean unique;
    private final boolean camelCase;
    private final boolean multiLine;
    private final boolean preferContext;
    private final String presentation;

    public FeatureSettings(boolean interfaceString, boolean id, boolean unique, boolean camelCase, boolean multiLine,
        boolean preferContext, String presentation)
    {
        this.interfaceString = interfaceString;
        this.id = id;
        this.unique = unique;
        this.camelCase = camelCase;
        this.multiLine = multiLine;
        this.preferContext = preferContext;
        this.presentation = presentation;
    }

    public boolean isInterface()
    {
        return interfaceString;
    }

    public boolean isModel()
    {
        // The complement of isInterface; there is no separate model flag.
        return !interfaceString;
    }

    public boolean isId()
    {
        return id;
    }

    public boolean isUnique()
    {
        return unique;
    }

    public boolean isCamelCase()
    {
        return camelCase;
    }

    public boolean isMultiLine()
    {
        return multiLine;
    }

    /**
     * Whether the translation belongs in the context storage, next to its source.
     */
    public boolean isPreferContext()
    {
        return preferContext;
    }

    /**
     * The name of the feature that tree labels show.
     */
    public String getPresentation()
    {
        return presentation;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof FeatureSettings))
        {
            return false;
        }
        FeatureSettings other = (FeatureSettings)obj;
        // Uses all seven fields; presentation may be null, and two null presentations count as
        // equal.
        return interfaceString == other.interfaceString && id == other.id && unique == other.unique
            && camelCase == other.camelCase && multiLine == other.multiLine && preferContext == other.preferContext
            && Objects.equals(presentation, other.presentation);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same seven fields that equals compares, so equal settings always hash alike.
        return Objects.hash(interfaceString, id, unique, camelCase, multiLine, preferContext, presentation);
    }
}
