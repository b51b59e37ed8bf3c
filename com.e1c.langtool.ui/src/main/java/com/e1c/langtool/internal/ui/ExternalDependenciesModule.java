/*
 * Makes ten core Language Tool types injectable in the UI plug-in by binding each one to a
 * registered service instead of a local implementation. The constructor passes the plug-in to the
 * base module, and doConfigure declares the bindings.
 */
package com.e1c.langtool.internal.ui;

import com._1c.g5.wiring.AbstractServiceAwareModule;
import com.e1c.langtool.collector.CollectingServiceRegistry;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.external.IExternalTranslationManager;
import com.e1c.langtool.external.cache.ITranslationCacheManager;
import com.e1c.langtool.ignore.IgnoreTranslationCheckingService;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;

import org.eclipse.core.runtime.Plugin;

/**
 * Implements external dependencies configuration of Language Tool UI plug-in.
 */
class ExternalDependenciesModule extends AbstractServiceAwareModule
{
	public ExternalDependenciesModule(Plugin plugin)
	{
		super(plugin);
	}

	@Override
	protected void doConfigure()
	{
		// UI classes can only inject a core type through a line here;
		// SelectionCollectingServiceImpl injects three of them: the collecting service, the
		// storage manager and the project manager.
		bind(ITranslatingProjectManager.class).toService();
		bind(ITranslationFeatureKeyProvider.class).toService();
		bind(ITranslationStorageManager.class).toService();
		bind(IStorageSettingsManager.class).toService();
		bind(IFeatureValueCollectingService.class).toService();
		bind(ITranslationCacheManager.class).toService();
		bind(IExternalTranslationManager.class).toService();
		bind(ValidatorRegistry.class).toService();
		bind(CollectingServiceRegistry.class).toService();
		bind(IgnoreTranslationCheckingService.class).toService();
	}
}
