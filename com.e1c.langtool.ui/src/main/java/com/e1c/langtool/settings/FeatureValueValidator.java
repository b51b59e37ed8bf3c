package com.e1c.langtool.settings;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Checks a translation against the settings of its feature: a single-line feature takes no line
 * break, a camel-case feature takes an identifier, and a translation of a message pattern keeps
 * its arguments.
 */
public class FeatureValueValidator
{
    private static final String PLUGIN_ID = "com.e1c.langtool.ui"; //$NON-NLS-1$
    private static final Pattern ARGUMENT = Pattern.compile("\\{(\\d+)[^}]*\\}"); //$NON-NLS-1$

    private final FeatureSettings settings;

    public FeatureValueValidator(FeatureSettings settings)
    {
        this.settings = settings;
    }

    /**
     * OK, the one error, or a multi-status of all errors.
     */
    public IStatus isValid(String value, ValidationContext context)
    {
        List<IStatus> errors = new ArrayList<>();
        String text = value == null ? "" : value; //$NON-NLS-1$
        if (!settings.isMultiLine() && (text.contains("\n") || text.contains("\r"))) //$NON-NLS-1$ //$NON-NLS-2$
        {
            errors.add(error("The value must be a single line")); //$NON-NLS-1$
        }
        if (settings.isCamelCase() && !text.isEmpty() && !text.matches("\\p{L}[\\p{L}\\p{Nd}_]*")) //$NON-NLS-1$
        {
            errors.add(error("The value must be an identifier: letters, digits and _, starting with a letter")); //$NON-NLS-1$
        }
        String source = sourceValue(context.getTranslationKey());
        if (source != null && !text.isEmpty() && !arguments(source).equals(arguments(text)))
        {
            errors.add(error(MessageFormat.format("The value must keep the arguments {0} of the source", //$NON-NLS-1$
                arguments(source))));
        }
        if (errors.isEmpty())
        {
            return Status.OK_STATUS;
        }
        if (errors.size() == 1)
        {
            return errors.get(0);
        }
        MultiStatus status = new MultiStatus(PLUGIN_ID, 0, "The value is not valid", null); //$NON-NLS-1$
        errors.forEach(status::add);
        return status;
    }

    /**
     * Trims a single-line value and joins the words of a camel-case value, keeping the case of the
     * source's first letter.
     */
    public String preprocessValue(String value, ValidationContext context)
    {
        if (value == null)
        {
            return null;
        }
        String result = settings.isMultiLine() ? value : value.trim();
        if (settings.isCamelCase())
        {
            String source = sourceValue(context.getTranslationKey());
            result = StringUtils.joinCamelCase(result,
                source != null && !source.isEmpty() && Character.isLowerCase(source.charAt(0)));
        }
        return result;
    }

    private static String sourceValue(TranslationKey key)
    {
        ContextTranslationKey contextKey = TranslationUtils.getContextKey(key);
        return contextKey == null ? null : contextKey.getValue();
    }

    private static Set<String> arguments(String text)
    {
        Set<String> result = new TreeSet<>();
        Matcher matcher = ARGUMENT.matcher(text);
        while (matcher.find())
        {
            result.add("{" + matcher.group(1) + "}"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return result;
    }

    private static IStatus error(String message)
    {
        return new Status(IStatus.ERROR, PLUGIN_ID, message);
    }

    /**
     * Where the value being validated belongs.
     */
    public interface ValidationContext
    {
        IProject getProject();

        TranslationKey getTranslationKey();

        TranslateLanguage getLanguage();

        ITranslationStorageProvider.Storage getStorage();
    }
}
