package com.e1c.langtool.ignore;

import com.e1c.langtool.collector.FeatureKey;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

/**
 * The rules of one .transignore file of a folder. A rule names a resource pattern relative to the
 * folder and a feature key pattern; '*' stands for any text.
 */
public class TransIgnoreFile
{
    private final IPath folder;
    private final List<Rule> rules = new ArrayList<>();

    TransIgnoreFile(IPath folder)
    {
        this.folder = folder;
    }

    public IPath getFolder()
    {
        return folder;
    }

    public List<Rule> getRules()
    {
        return rules;
    }

    public void addLine(Rule rule)
    {
        rules.add(rule);
    }

    /**
     * Whether a rule covers the feature of the resource, given by its project-relative path.
     */
    public boolean ignore(IPath resourceId, FeatureKey featureKey)
    {
        String resource = relative(resourceId);
        return resource != null && rules.stream().anyMatch(rule -> rule.resource.matcher(resource).matches()
            && rule.feature.matcher(featureKey.toString()).matches());
    }

    /**
     * Whether the rules ignore every feature of the resource, or of everything in it.
     */
    public boolean ignoreAllChildren(IPath projectRelativePath)
    {
        String resource = relative(projectRelativePath);
        return resource != null && rules.stream().anyMatch(rule -> "*".equals(rule.featurePattern) //$NON-NLS-1$
            && (rule.resource.matcher(resource).matches() || rule.resource.matcher(resource + "/*").matches())); //$NON-NLS-1$
    }

    private String relative(IPath path)
    {
        return folder.isPrefixOf(path) ? path.removeFirstSegments(folder.segmentCount()).toString() : null;
    }

    /**
     * One line of the file: a resource pattern and a feature key pattern.
     */
    public static class Rule
    {
        private final String resourcePattern;
        private final String featurePattern;
        private final Pattern resource;
        private final Pattern feature;

        public Rule(String resourcePattern, String featurePattern)
        {
            this.resourcePattern = resourcePattern;
            this.featurePattern = featurePattern;
            this.resource = glob(resourcePattern);
            this.feature = glob(featurePattern);
        }

        private static Pattern glob(String pattern)
        {
            StringBuilder regex = new StringBuilder();
            for (String part : pattern.split("\\*", -1)) //$NON-NLS-1$
            {
                regex.append(regex.length() == 0 ? "" : ".*").append(Pattern.quote(part)); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return Pattern.compile(regex.toString());
        }

        @Override
        public String toString()
        {
            return resourcePattern + ' ' + featurePattern;
        }
    }
}
