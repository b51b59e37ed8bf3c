/*
 * Tests get validators from a fresh ValidatorRegistry by feature settings and run them on a
 * translation against a source value. The context gives validators a key that carries the source;
 * project, language and storage are null. The first two tests check isValid statuses, and the last
 * checks preprocessValue rewrites.
 */
package com.e1c.langtool.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.collector.SegmentFeatureKey;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.ITranslationStorageProvider.Storage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/**
 * The validators check line breaks, identifiers and message arguments, and preprocess values.
 */
public class ValidatorTest
{
    /**
     * TEXT is single-line interface text, and NAME equals the settings the collector gives model
     * names.
     */
    private static final FeatureSettings TEXT = new FeatureSettings(true, false, false, false, false, false, "text"); //$NON-NLS-1$
    private static final FeatureSettings NAME = new FeatureSettings(false, true, true, true, false, true, "name"); //$NON-NLS-1$

    @Test
    public void refusesLineBreakInSingleLineAndNonIdentifierInCamelCase()
    {
        assertFalse(validate(TEXT, "Hello", "a\nb").isOK()); //$NON-NLS-1$ //$NON-NLS-2$
        // The only change is the fifth flag, which allows line breaks, so "a\nb" passes.
        assertTrue(validate(new FeatureSettings(true, false, false, false, true, false, "text"), "Hello", "a\nb").isOK()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The space makes "Das Buch" fail for a name.
        assertFalse(validate(NAME, "Book", "Das Buch").isOK()); //$NON-NLS-1$ //$NON-NLS-2$
        // A value with both a space and a line break gets one child status per failed check.
        IStatus both = validate(NAME, "Book", "Das\nBuch"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(both.isMultiStatus());
        assertEquals(2, both.getChildren().length);
    }

    @Test
    public void keepsMessageArguments()
    {
        // Arguments may be reordered, but each one of the source must remain.
        assertTrue(validate(TEXT, "File {0} of {1}", "Datei {1} von {0}").isOK()); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(validate(TEXT, "File {0} of {1}", "Datei {0}").isOK()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void preprocessesValues()
    {
        FeatureValueValidator text = new ValidatorRegistry().getValidator(TEXT);
        // Text values are trimmed of surrounding blanks and line breaks.
        assertEquals("Hallo", text.preprocessValue("  Hallo \n", context("Hello"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        FeatureValueValidator name = new ValidatorRegistry().getValidator(NAME);
        // Words of a name are joined with their first letters capitalized, because the source
        // "Book" starts upper case.
        assertEquals("DasBuch", name.preprocessValue(" das buch", context("Book"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The source "bookTitle" starts lower case, so the first word stays lower case and "titel"
        // is capitalized.
        assertEquals("bookTitel", name.preprocessValue("book titel", context("bookTitle"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private static IStatus validate(FeatureSettings settings, String source, String value)
    {
        return new ValidatorRegistry().getValidator(settings).isValid(value, context(source));
    }

    private static FeatureValueValidator.ValidationContext context(String source)
    {
        // The key always carries TEXT settings, whichever settings select the validator.
        TranslationKey key = new ContextTranslationKey(null, new Path("a.properties"), SegmentFeatureKey.of("a"), source, TEXT); //$NON-NLS-1$ //$NON-NLS-2$
        return new FeatureValueValidator.ValidationContext()
        {
            @Override
            public IProject getProject()
            {
                return null;
            }

            @Override
            public TranslationKey getTranslationKey()
            {
                return key;
            }

            @Override
            public TranslateLanguage getLanguage()
            {
                return null;
            }

            @Override
            public Storage getStorage()
            {
                return null;
            }
        };
    }
}
