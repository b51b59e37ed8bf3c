/*
 * Pairs a workspace resource with the project its strings are translated in. The project can
 * differ from the resource's own project.
 */
package com.e1c.langtool.resource;

import com.e1c.langtool.TranslationSource;

import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * A file, folder or project whose strings are translated in the given project.
 */
public class ResourceTranslationSource
    implements TranslationSource
{
    private final IResource resource;
    private final IProject project;

    public ResourceTranslationSource(IResource resource, IProject project)
    {
        this.resource = resource;
        this.project = project;
    }

    public IResource getResource()
    {
        return resource;
    }

    @Override
    public IProject getProject()
    {
        return project;
    }

    @Override
    public boolean equals(Object obj)
    {
        // The resource is compared with equals and the project with Objects.equals, so a null
        // project matches only another null project.
        return obj instanceof ResourceTranslationSource && resource.equals(((ResourceTranslationSource)obj).resource)
            && Objects.equals(project, ((ResourceTranslationSource)obj).project);
    }

    @Override
    public int hashCode()
    {
        // Only the resource is hashed, which agrees with equals because equal sources have equal
        // resources. Sources of one resource in different projects share a hash but stay unequal.
        return resource.hashCode();
    }
}
