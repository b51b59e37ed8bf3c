/*
 * Stand-in for an online machine-translation provider (see README): it translates word by word
 * from the glossary.properties data file of this bundle; unknown words stay as they are.
 */
package glossary.translator;

import com.e1c.langtool.external.IExternalTranslationProvider;
import com.e1c.langtool.external.InvalidAccessKeyException;
import com.e1c.langtool.external.InvalidLanguagesException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.FrameworkUtil;

public class GlossaryTranslationProvider
    implements IExternalTranslationProvider
{
    public static final String ID = "glossary"; //$NON-NLS-1$

    private final Properties glossary = new Properties();
    private final Set<String> codes = new TreeSet<>();

    public GlossaryTranslationProvider() throws IOException
    {
        try (InputStream in = FrameworkUtil.getBundle(getClass()).getEntry("glossary.properties").openStream()) //$NON-NLS-1$
        {
            glossary.load(in);
        }
        for (String key : glossary.stringPropertyNames())
        {
            String[] parts = key.split("\\.", 3); //$NON-NLS-1$
            codes.add(parts[0]);
            codes.add(parts[1]);
        }
    }

    /**
     * A key is good when it is not blank.
     */
    public static boolean checkAccessKey(String key)
    {
        if (key == null || key.isBlank())
        {
            throw new InvalidAccessKeyException("The access key is blank"); //$NON-NLS-1$
        }
        return true;
    }

    @Override
    public Map<String, String> getLanguages(String displayLanguageCode)
    {
        if (!codes.contains(displayLanguageCode))
        {
            return null;
        }
        Map<String, String> languages = new TreeMap<>();
        codes.forEach(code -> languages.put(code,
            Locale.forLanguageTag(code).getDisplayLanguage(Locale.forLanguageTag(displayLanguageCode))));
        return languages;
    }

    @Override
    public Set<String> getLanguageCodes()
    {
        return codes;
    }

    @Override
    public String getTranslationItemImageName()
    {
        return "icons/glossary.png"; //$NON-NLS-1$
    }

    @Override
    public List<String> translate(String text, String sourceLanguage, String targetLanguage)
    {
        if (!codes.contains(sourceLanguage) || !codes.contains(targetLanguage))
        {
            throw new InvalidLanguagesException("Unsupported languages " + sourceLanguage + "-" + targetLanguage); //$NON-NLS-1$ //$NON-NLS-2$
        }
        StringBuilder result = new StringBuilder();
        Matcher word = Pattern.compile("\\p{L}+").matcher(text); //$NON-NLS-1$
        int end = 0;
        while (word.find())
        {
            result.append(text, end, word.start());
            String found = glossary.getProperty(
                sourceLanguage + '.' + targetLanguage + '.' + word.group().toLowerCase(Locale.ROOT));
            if (found == null)
            {
                found = word.group();
            }
            else if (Character.isUpperCase(word.group().charAt(0)))
            {
                found = Character.toUpperCase(found.charAt(0)) + found.substring(1);
            }
            result.append(found);
            end = word.end();
        }
        return List.of(result.append(text.substring(end)).toString());
    }
}
