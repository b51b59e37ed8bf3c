package com.e1c.langtool.platform;

import java.util.Optional;

import org.eclipse.core.resources.IProject;

/**
 * Gives the translation settings of workspace projects.
 */
public interface ITranslatingProjectManager
{
    /**
     * Never null: a project without settings is not translating.
     */
    ITranslatingProject getProject(IProject project);

    /**
     * The translating project that lists the given project among its external projects.
     */
    Optional<ITranslatingProject> getTranslatingForExternalProject(IProject project);
}
