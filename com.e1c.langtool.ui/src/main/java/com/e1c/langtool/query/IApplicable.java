package com.e1c.langtool.query;

/**
 * Takes a chosen translation.
 */
public interface IApplicable
{
    void apply(String translation);
}
