/*
 * Identifies one feature value by its project, the resource's project-relative path, its feature
 * key and its source text. Instances are used as map keys and for comparisons, so equals and
 * hashCode cover those four fields. The feature settings are carried but ignored by equality,
 * which means two keys that differ only in settings are equal. toString gives the path and feature
 * key, such as src/messages.properties:button.ok.
 */
package com.e1c.langtool;

import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.settings.FeatureSettings;

import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * The identity of one feature in one resource: the project, the project-relative resource path,
 * the feature key and the source value.
 */
public class ContextTranslationKey
    implements TranslationKey
{
    private final IProject sourceProject;
    private final IPath resourceId;
    private final FeatureKey featureKey;
    private final String value;
    private final FeatureSettings featureSettings;

    public ContextTranslationKey(IProject sourceProject, IPath resourceId, FeatureKey featureKey, String value,
        FeatureSettings featureSettings)
    {
        this.sourceProject = sourceProject;
        this.resourceId = resourceId;
        this.featureKey = featureKey;
        this.value = value;
        this.featureSettings = featureSettings;
    }

    public IProject getSourceProject()
    {
        return sourceProject;
    }

    public IPath getResourceId()
    {
        return resourceId;
    }

    public FeatureKey getFeatureKey()
    {
        return featureKey;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public FeatureSettings getFeatureSettings()
    {
        return featureSettings;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Subclasses pass this check, so one may equal an instance of its parent.
        if (!(obj instanceof ContextTranslationKey))
        {
            return false;
        }
        ContextTranslationKey other = (ContextTranslationKey)obj;
        return Objects.equals(sourceProject, other.sourceProject) && Objects.equals(resourceId, other.resourceId)
            && Objects.equals(featureKey, other.featureKey) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(sourceProject, resourceId, featureKey, value);
    }

    @Override
    public String toString()
    {
        return resourceId + ":" + featureKey; //$NON-NLS-1$
    }
}
