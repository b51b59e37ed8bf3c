package com.e1c.langtool.platform;

/**
 * Which strings a project language is translated for.
 */
public enum TranslationOption
{
    /** Interface and model strings. */
    ALL,
    /** Interface strings only: the language is not a model language of the project. */
    INTERFACE_ONLY
}
