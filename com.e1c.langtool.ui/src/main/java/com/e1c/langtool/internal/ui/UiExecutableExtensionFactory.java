package com.e1c.langtool.internal.ui;

import com._1c.g5.wiring.AbstractGuiceAwareExecutableExtensionFactory;
import com.google.inject.Injector;

import org.osgi.framework.Bundle;

/**
 * Factory to create components enabling support of the dependecy injection in
 * the user interface part of Language Tool plug-in.
 */
public class UiExecutableExtensionFactory
    extends AbstractGuiceAwareExecutableExtensionFactory
{
	/**
	 * Bundle and injector both come from UiPlugin.getDefault(), so every extension created here
	 * shares that plug-in's injector.
	 */
	@Override
	protected Bundle getBundle()
	{
		return UiPlugin.getDefault().getBundle();
	}

	@Override
	protected Injector getInjector()
	{
		return UiPlugin.getDefault().getInjector();
	}
}
