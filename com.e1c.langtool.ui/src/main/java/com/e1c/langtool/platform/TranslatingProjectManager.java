/*
 * Serves project translation settings from the project-scope preference node. getProject caches
 * one TranslatingProject per IProject in a concurrent map; entries are never removed, and each
 * object keeps only its IProject, so every getter reads the node again and sees the current
 * values. List settings are comma-separated strings read by getList.
 * getTranslatingForExternalProject finds the owner of an external project by scanning the
 * externalProjects list of every accessible workspace project.
 */
package com.e1c.langtool.platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Reads the translation settings from the project's preferences, the file
 * .settings/com.e1c.langtool.prefs, each time they are asked for; a project keeps one instance.
 */
public class TranslatingProjectManager
    implements ITranslatingProjectManager
{
    public static final String NODE = "com.e1c.langtool"; //$NON-NLS-1$

    private final Map<IProject, ITranslatingProject> projects = new ConcurrentHashMap<>();

    public static IEclipsePreferences getPreferences(IProject project)
    {
        return new ProjectScope(project).getNode(NODE);
    }

    public static List<String> getList(IProject project, String key)
    {
        List<String> result = new ArrayList<>();
        // A missing key gives "", which splits to one blank item, so the result is empty. For
        // example, "en, ru,,de " gives [en, ru, de].
        for (String item : getPreferences(project).get(key, "").split(",")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            if (!item.isBlank())
            {
                result.add(item.trim());
            }
        }
        return result;
    }

    @Override
    public ITranslatingProject getProject(IProject project)
    {
        // computeIfAbsent gives concurrent callers the same instance.
        return projects.computeIfAbsent(project, TranslatingProject::new);
    }

    @Override
    public Optional<ITranslatingProject> getTranslatingForExternalProject(IProject project)
    {
        // When several projects list the name, the first in the workspace's project array wins;
        // names must match exactly.
        return Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects())
            .filter(p -> p.isAccessible() && getList(p, "externalProjects").contains(project.getName())) //$NON-NLS-1$
            .findFirst()
            .map(this::getProject);
    }

    private static class TranslatingProject
        implements ITranslatingProject
    {
        private final IProject project;

        TranslatingProject(IProject project)
        {
            this.project = project;
        }

        @Override
        public IProject getProject()
        {
            return project;
        }

        @Override
        public boolean isTranslating()
        {
            // An inaccessible project reports false without reading preferences.
            return project.isAccessible() && getPreferences(project).getBoolean("translating", false); //$NON-NLS-1$
        }

        @Override
        public TranslateLanguage getDefaultLanguage()
        {
            String code = project.isAccessible() ? getPreferences(project).get("defaultLanguage", null) : null; //$NON-NLS-1$
            // A blank value counts as unset; the source language always gets option ALL.
            return code == null || code.isBlank() ? null : new TranslateLanguage(code.trim(), TranslationOption.ALL);
        }

        @Override
        public List<TranslateLanguage> getInterfaceLanguages()
        {
            List<TranslateLanguage> result = new ArrayList<>();
            // A language in both lists gets ALL and one only in interfaceLanguages gets
            // INTERFACE_ONLY. For example, interface "en,de" with model "en" gives en ALL and de
            // INTERFACE_ONLY. A model language missing from the interface list is left out.
            List<String> model = languages("modelLanguages"); //$NON-NLS-1$
            for (String code : languages("interfaceLanguages")) //$NON-NLS-1$
            {
                result.add(new TranslateLanguage(code,
                    model.contains(code) ? TranslationOption.ALL : TranslationOption.INTERFACE_ONLY));
            }
            return result;
        }

        @Override
        public List<TranslateLanguage> getModelLanguages()
        {
            List<TranslateLanguage> result = new ArrayList<>();
            languages("modelLanguages").forEach(code -> result.add(new TranslateLanguage(code, TranslationOption.ALL))); //$NON-NLS-1$
            return result;
        }

        private List<String> languages(String key)
        {
            // An inaccessible project gives an empty list, so the getters return empty lists
            // instead of reading preferences.
            return project.isAccessible() ? getList(project, key) : new ArrayList<>();
        }
    }
}
