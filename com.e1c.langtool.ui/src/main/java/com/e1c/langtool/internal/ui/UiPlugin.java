/*
 * Plug-in activator. start stores the shared instance before it builds one object of each core
 * service and registers it in the OSGi registry under its interface type. The same project
 * manager, key provider, storage manager, cache manager and ignore service objects are handed to
 * the services that depend on them, so a caller that looks a service up and a caller that gets it
 * through another service use the same state. UI parts get their dependencies from a Guice
 * injector built on first use from ServiceModule and ExternalDependenciesModule.
 */
package com.e1c.langtool.internal.ui;

import com.e1c.langtool.collector.CollectingServiceRegistry;
import com.e1c.langtool.collector.FeatureValueCollectingService;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.naming.TranslationFeatureKeyProvider;
import com.e1c.langtool.external.ExternalTranslationManager;
import com.e1c.langtool.external.IExternalTranslationManager;
import com.e1c.langtool.external.TranslationProviderRegistry;
import com.e1c.langtool.external.cache.ITranslationCacheManager;
import com.e1c.langtool.external.cache.TranslationCacheManager;
import com.e1c.langtool.ignore.IgnoreTranslationCheckingService;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslatingProjectManager;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.StorageSettingsManager;
import com.e1c.langtool.storage.TranslationStorageManager;
import com.e1c.langtool.ui.TransSharedImages;
import com.google.inject.Guice;
import com.google.inject.Injector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Language Tool UI plug-in.
 */
public class UiPlugin
    extends AbstractUIPlugin
{
    public static final String PLUGIN_ID = "com.e1c.langtool.ui"; //$NON-NLS-1$

    /**
     * Set in start and cleared in stop; log and logError dereference it, so they throw
     * NullPointerException outside that window.
     */
    private static UiPlugin plugin;

    private Injector injector;

    public static UiPlugin getDefault()
    {
        return plugin;
    }

    public static void log(IStatus status)
    {
        plugin.getLog().log(status);
    }

    public static void logError(Throwable e)
    {
        // The status message is the exception's own message, which can be null.
        log(createErrorStatus(e.getMessage(), e));
    }

    public static IStatus createErrorStatus(String message, Throwable e)
    {
        // Error statuses always carry code 0.
        return new Status(IStatus.ERROR, PLUGIN_ID, 0, message, e);
    }

    @Override
    public void start(BundleContext context) throws Exception
    {
        // The base class starts first, so getLog and the image registry work once plugin is set.
        super.start(context);
        plugin = this;
        registerServices(context);
    }

    /**
     * Registers the core services of the plug-in under their types, where ExternalDependenciesModule
     * finds them.
     */
    private static void registerServices(BundleContext context)
    {
        // Each object is built once here; the next lines register it and pass it to the services
        // that depend on it, so the ignore service's file cache, for example, is shared by
        // FeatureValueCollectingService and by direct callers.
        TranslatingProjectManager projectManager = new TranslatingProjectManager();
        TranslationFeatureKeyProvider keyProvider = new TranslationFeatureKeyProvider();
        TranslationStorageManager storageManager = new TranslationStorageManager();
        IgnoreTranslationCheckingService ignoreService = new IgnoreTranslationCheckingService();
        TranslationCacheManager cacheManager = new TranslationCacheManager();
        context.registerService(ITranslatingProjectManager.class, projectManager, null);
        context.registerService(ITranslationFeatureKeyProvider.class, keyProvider, null);
        context.registerService(ITranslationStorageManager.class, storageManager, null);
        // Wraps the storage manager registered just above, not a new one.
        context.registerService(IStorageSettingsManager.class, new StorageSettingsManager(storageManager), null);
        context.registerService(IFeatureValueCollectingService.class,
            new FeatureValueCollectingService(projectManager, keyProvider, ignoreService), null);
        context.registerService(ITranslationCacheManager.class, cacheManager, null);
        // Gets the cache manager that is also registered alone.
        context.registerService(IExternalTranslationManager.class,
            new ExternalTranslationManager(new TranslationProviderRegistry(), cacheManager), null);
        context.registerService(ValidatorRegistry.class, new ValidatorRegistry(), null);
        context.registerService(CollectingServiceRegistry.class, new CollectingServiceRegistry(), null);
        context.registerService(IgnoreTranslationCheckingService.class, ignoreService, null);
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        // Cleared before the base stop, so log calls made during shutdown fail instead of using a
        // stopping plug-in.
        plugin = null;
        super.stop(context);
    }

    /**
     * The injector of the plug-in's UI parts, created when it is first needed.
     */
    public synchronized Injector getInjector()
    {
        // The method is synchronized, so callers that race on the first call still share one
        // injector.
        if (injector == null)
        {
            injector = Guice.createInjector(new ServiceModule(), new ExternalDependenciesModule(this));
        }
        return injector;
    }

    @Override
    protected void initializeImageRegistry(ImageRegistry reg)
    {
        TransSharedImages.initializeImageRegistry(reg);
    }
}
