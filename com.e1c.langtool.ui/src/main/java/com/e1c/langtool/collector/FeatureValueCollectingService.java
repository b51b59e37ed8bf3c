/*
 * Collects translatable strings of a resource source: keys of .properties files and the names and
 * GenModel documentation of .ecore model elements. forEachCollected expands the selected resource
 * into files and reads each through a cache kept per file and modification stamp. It filters the
 * values by the parameters and the ignore service, then hands each to the callback with the object
 * it came from. Failures are thrown as CollectingException or, when the parameters ask to
 * continue, added to their error list.
 */
package com.e1c.langtool.collector;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.ignore.IgnoreTranslationCheckingService;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.resource.ResourceTranslationSource;
import com.e1c.langtool.settings.FeatureSettings;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;

/**
 * Collects the interface strings of *.properties files and the model strings of *.ecore models.
 */
public class FeatureValueCollectingService
    implements IFeatureValueCollectingService
{
    private static final String GENMODEL = "http://www.eclipse.org/emf/2002/GenModel"; //$NON-NLS-1$
    private static final String DOCUMENTATION = "documentation"; //$NON-NLS-1$
    /**
     * Model names are not interface strings, so they count only when model strings are collected.
     */
    private static final FeatureSettings NAME_SETTINGS =
        new FeatureSettings(false, true, true, true, false, true, "name"); //$NON-NLS-1$
    private static final FeatureSettings DOCUMENTATION_SETTINGS =
        new FeatureSettings(true, false, false, false, true, false, DOCUMENTATION);

    private final ITranslatingProjectManager projectManager;
    private final ITranslationFeatureKeyProvider keyProvider;
    private final IgnoreTranslationCheckingService ignoreService;
    /**
     * The key is the file's full path, with "+" when child objects are read. The value is the
     * modification stamp and the entries read at that stamp.
     */
    private final Map<String, Pair<Long, List<Pair<Object, FeatureValue>>>> cache = new ConcurrentHashMap<>();

    public FeatureValueCollectingService(ITranslatingProjectManager projectManager,
        ITranslationFeatureKeyProvider keyProvider, IgnoreTranslationCheckingService ignoreService)
    {
        this.projectManager = projectManager;
        this.keyProvider = keyProvider;
        this.ignoreService = ignoreService;
    }

    @Override
    public void forEachCollected(TranslationSource source, ICollectingParameters parameters, IProgressMonitor monitor,
        BiConsumer<Object, FeatureValue> callback)
    {
        // Only resource sources of a translating project yield values; any other source returns
        // without calling back.
        if (!(source instanceof ResourceTranslationSource) || source.getProject() == null)
        {
            return;
        }
        ITranslatingProject project = projectManager.getProject(source.getProject());
        if (!project.isTranslating())
        {
            return;
        }
        List<IFile> files = new ArrayList<>();
        try
        {
            addFiles(((ResourceTranslationSource)source).getResource(), parameters.isCollectSubResources(), files);
        }
        catch (CoreException e)
        {
            fail(parameters, e);
            return;
        }
        for (IFile file : files)
        {
            // Cancellation is checked between files, so one file is always read to the end.
            if (monitor.isCanceled())
            {
                return;
            }
            try
            {
                for (Pair<Object, FeatureValue> entry : read(file, project, parameters))
                {
                    FeatureValue value = entry.getValue();
                    // Parameter checks run before the ignore service.
                    if (accepts(value, parameters) && !ignoreService.ignoreTranslation(
                        value.getContextKey().getSourceProject(), value.getContextKey(), new NullProgressMonitor()))
                    {
                        // The callback gets a new FeatureValue with its own empty local strings,
                        // so translations it adds never reach the cached entries.
                        callback.accept(entry.getKey(), new FeatureValue(value.getContextKey(), value.isComputedValue(),
                            value.isUnknown()));
                    }
                }
            }
            catch (CoreException | IOException | RuntimeException e)
            {
                // With continue-after-error, the failure is recorded and the next file is read.
                fail(parameters, e);
            }
        }
    }

    private static void fail(ICollectingParameters parameters, Exception e)
    {
        if (!parameters.isContinueAfterFirstError())
        {
            throw new CollectingException(e.getLocalizedMessage(), e);
        }
        parameters.getErrors().add(e);
    }

    /**
     * A file is added itself. A container adds its direct files and, only when deep, recurses into
     * subfolders whose names do not start with "." (such as .settings).
     */
    private static void addFiles(IResource resource, boolean deep, List<IFile> files) throws CoreException
    {
        if (resource instanceof IFile)
        {
            files.add((IFile)resource);
            return;
        }
        for (IResource member : ((IContainer)resource).members())
        {
            if (member instanceof IFile || deep && member instanceof IContainer && !member.getName().startsWith(".")) //$NON-NLS-1$
            {
                addFiles(member, deep, files);
            }
        }
    }

    private static boolean accepts(FeatureValue value, ICollectingParameters parameters)
    {
        FeatureSettings settings = value.getFeatureSettings();
        ICollectingParameters.CollectModelType type = parameters.getCollectModelType();
        // The first check uses the interface flag of the settings to choose which collect flag
        // applies. Empty source values pass only when empty values are collected, and a null model
        // type acts as NONE.
        return (settings.isInterface() ? parameters.isCollectInterfaceStrings() : parameters.isCollectModelStrings())
            && (parameters.isCollectEmptyValue() || !value.getContextKey().getValue().isEmpty())
            && (type == null ? ICollectingParameters.CollectModelType.NONE : type).accepts(value);
    }

    /**
     * The values of a file with the objects they come from, read again when the file changed or
     * the parameters do not use the cache.
     */
    private List<Pair<Object, FeatureValue>> read(IFile file, ITranslatingProject project, ICollectingParameters parameters)
        throws CoreException, IOException
    {
        boolean children = parameters.isCollectChildObjects();
        String cacheKey = file.getFullPath() + (children ? "+" : ""); //$NON-NLS-1$ //$NON-NLS-2$
        Pair<Long, List<Pair<Object, FeatureValue>>> entry = cache.get(cacheKey);
        // The cache is used only when allowed and the stamp is unchanged. Otherwise the file is
        // read again and the cache refreshed even when use is off.
        if (parameters.useCache() && entry != null && entry.getKey() == file.getModificationStamp())
        {
            return entry.getValue();
        }
        List<Pair<Object, FeatureValue>> values = new ArrayList<>();
        // messages_de.properties is skipped when de is a project language, so translations are not
        // collected as sources. Other extensions produce an empty list, which is cached too.
        if ("properties".equals(file.getFileExtension()) && !isTranslationFile(file, project)) //$NON-NLS-1$
        {
            readProperties(file, values);
        }
        else if ("ecore".equals(file.getFileExtension())) //$NON-NLS-1$
        {
            readModel(file, children, values);
        }
        cache.put(cacheKey, new Pair<>(file.getModificationStamp(), values));
        return values;
    }

    /**
     * Whether the file is a translation of another one: its name ends with _ and the code of a
     * project language.
     */
    public static boolean isTranslationFile(IFile file, ITranslatingProject project)
    {
        // The last segment without extension is used; for example src/messages_de.properties gives
        // messages_de.
        String name = file.getFullPath().removeFileExtension().lastSegment();
        for (TranslateLanguage language : project.getInterfaceLanguages())
        {
            if (name.endsWith("_" + language.getLanguageCode())) //$NON-NLS-1$
            {
                return true;
            }
        }
        return false;
    }

    private static void readProperties(IFile file, List<Pair<Object, FeatureValue>> values) throws CoreException, IOException
    {
        Properties properties = new Properties();
        try (InputStream in = file.getContents(true))
        {
            properties.load(in);
        }
        for (String key : properties.stringPropertyNames())
        {
            String value = properties.getProperty(key);
            // The key button.ok gives segments [button, ok], and its last segment, ok, names the
            // settings.
            String[] segments = key.split("\\."); //$NON-NLS-1$
            FeatureSettings settings = new FeatureSettings(true, false, false, false,
                value.contains("\n") || value.contains("\r"), false, segments[segments.length - 1]); //$NON-NLS-1$ //$NON-NLS-2$
            ContextTranslationKey contextKey = new ContextTranslationKey(file.getProject(),
                file.getProjectRelativePath(), SegmentFeatureKey.of(segments), value, settings);
            values.add(new Pair<>(file, new FeatureValue(contextKey, isComputed(value), false)));
        }
    }

    private static boolean isComputed(String value)
    {
        try
        {
            // A value is computed when it has a format element: "File {0} of {1}" has two, "OK"
            // none. A pattern MessageFormat rejects counts as not computed.
            return new MessageFormat(value).getFormats().length > 0;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    private void readModel(IFile file, boolean children, List<Pair<Object, FeatureValue>> values)
    {
        // A fresh resource set per read, with the ecore factory registered, loads the model by its
        // platform URI.
        ResourceSet resourceSet = new ResourceSetImpl();
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("ecore", new EcoreResourceFactoryImpl()); //$NON-NLS-1$
        Resource resource = resourceSet.getResource(URI.createPlatformResourceURI(file.getFullPath().toString(), true), true);
        for (EObject root : resource.getContents())
        {
            // Roots are always read, and all nested contents only when child objects are
            // collected.
            addModelValues(file, root, values);
            if (children)
            {
                root.eAllContents().forEachRemaining(object -> addModelValues(file, object, values));
            }
        }
    }

    private void addModelValues(IFile file, EObject object, List<Pair<Object, FeatureValue>> values)
    {
        // Unnamed elements give no name value.
        if (object instanceof ENamedElement && ((ENamedElement)object).getName() != null)
        {
            values.add(new Pair<>(object, modelValue(file, object, "name", ((ENamedElement)object).getName(), //$NON-NLS-1$
                NAME_SETTINGS)));
        }
        if (object instanceof EModelElement)
        {
            EAnnotation annotation = ((EModelElement)object).getEAnnotation(GENMODEL);
            // Documentation comes from the details of the GenModel annotation; elements without it
            // give no documentation value.
            String documentation = annotation == null ? null : annotation.getDetails().get(DOCUMENTATION);
            if (documentation != null)
            {
                values.add(new Pair<>(object, modelValue(file, object, DOCUMENTATION, documentation, DOCUMENTATION_SETTINGS)));
            }
        }
    }

    private FeatureValue modelValue(IFile file, EObject object, String feature, String value, FeatureSettings settings)
    {
        // The feature key comes from the key provider for the object and the feature name.
        return new FeatureValue(new ContextTranslationKey(file.getProject(), file.getProjectRelativePath(),
            keyProvider.getFeatureKey(object, feature), value, settings), false, false);
    }
}
