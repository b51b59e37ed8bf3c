/*
 * Maps a filter id to predicates that test a collected FeatureValue against a parameter map.
 * "regex" matches the resource path, feature key and source text against optional patterns.
 * "featureSettings" compares settings flags with optional string parameters. A missing parameter
 * never excludes a value, so an empty map accepts everything.
 */
package com.e1c.langtool.collector;

import com.e1c.langtool.settings.FeatureSettings;

import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * The collecting filters: each filter id has participants that test a collected value against the
 * filter parameters.
 */
public class CollectingServiceRegistry
{
    /**
     * Prefix of the settings parameter names; for example "feature-settigs-id" is read for the id
     * flag.
     */
    private static final String SETTINGS = "feature-settigs-"; //$NON-NLS-1$

    /**
     * The map is immutable and its lists hold one predicate each.
     */
    private final Map<String, List<BiPredicate<FeatureValue, Map<String, Object>>>> participants = Map.of(
        "regex", List.of(CollectingServiceRegistry::matchesRegEx), //$NON-NLS-1$
        "featureSettings", List.of(CollectingServiceRegistry::matchesSettings)); //$NON-NLS-1$

    /**
     * The participants of the filter, or null when no filter has that id.
     */
    public List<BiPredicate<FeatureValue, Map<String, Object>>> getFilterParticipants(String filterId)
    {
        return participants.get(filterId);
    }

    private static boolean matchesRegEx(FeatureValue value, Map<String, Object> parameters)
    {
        return matches(parameters.get("resource-id-regex"), value.getContextKey().getResourceId().toString()) //$NON-NLS-1$
            && matches(parameters.get("feature-key-regex"), value.getContextKey().getFeatureKey().toString()) //$NON-NLS-1$
            && matches(parameters.get("feature-value-regex"), value.getContextKey().getValue()); //$NON-NLS-1$
    }

    private static boolean matches(Object pattern, String text)
    {
        // A parameter that is not a Pattern, including an absent one, accepts. find() matches
        // anywhere in the text, so "ok" matches "button.ok". A null text is refused once a pattern
        // is given.
        return !(pattern instanceof Pattern) || text != null && ((Pattern)pattern).matcher(text).find();
    }

    private static boolean matchesSettings(FeatureValue value, Map<String, Object> parameters)
    {
        FeatureSettings settings = value.getFeatureSettings();
        return matches(parameters, "id", settings, FeatureSettings::isId) //$NON-NLS-1$
            && matches(parameters, "unique", settings, FeatureSettings::isUnique) //$NON-NLS-1$
            && matches(parameters, "camelcase", settings, FeatureSettings::isCamelCase) //$NON-NLS-1$
            && matches(parameters, "miltiline", settings, FeatureSettings::isMultiLine) //$NON-NLS-1$
            && matches(parameters, "prefercontext", settings, FeatureSettings::isPreferContext); //$NON-NLS-1$
    }

    private static boolean matches(Map<String, Object> parameters, String key, FeatureSettings settings,
        Function<FeatureSettings, Boolean> flag)
    {
        Object wanted = parameters.get(SETTINGS + key);
        // Values must be strings. Null or "" means no condition; otherwise Boolean.valueOf reads
        // "true", in any case, as true and any other text as false. For example, "true" for id
        // keeps only values whose settings are ids.
        return wanted == null || "".equals(wanted) || Boolean.valueOf((String)wanted).equals(flag.apply(settings)); //$NON-NLS-1$
    }
}
