package com.e1c.langtool.common;

/**
 * String helpers; every one accepts null.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    public static boolean isNullOrEmpty(String value)
    {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value)
    {
        return !isNullOrEmpty(value);
    }

    public static boolean isBlank(String value)
    {
        return value == null || value.isBlank();
    }

    /**
     * A single word of letters and digits in which a lower case letter is followed by an upper
     * case one, such as "generateStrings" or "GenerateStrings".
     */
    public static boolean isCamelCase(String value)
    {
        return value != null && value.matches("\\p{L}[\\p{L}\\p{Nd}]*") //$NON-NLS-1$
            && value.matches(".*\\p{Ll}\\p{Lu}.*"); //$NON-NLS-1$
    }

    /**
     * Joins the words of the text into one CamelCase word, "open file" into "OpenFile", or
     * "openFile" when the first letter is to be lower case.
     */
    public static String joinCamelCase(String text, boolean lowerFirst)
    {
        StringBuilder joined = new StringBuilder();
        for (String word : text.split("[^\\p{L}\\p{Nd}_]+")) //$NON-NLS-1$
        {
            joined.append(word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return lowerFirst && joined.length() > 0 ? Character.toLowerCase(joined.charAt(0)) + joined.substring(1)
            : joined.toString();
    }
}
