/*
 * Stand-in for the IDE host's wiring library (com._1c.g5.wiring); see README.
 */
package com._1c.g5.wiring;

import com.google.inject.Injector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Creates the class named after the ':' of a plugin.xml class attribute, loaded from
 * {@link #getBundle()} and built by {@link #getInjector()}, so its @Inject members are filled.
 */
public abstract class AbstractGuiceAwareExecutableExtensionFactory
    implements IExecutableExtensionFactory, IExecutableExtension
{
    private IConfigurationElement config;
    private String propertyName;
    private String className;

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
    {
        this.config = config;
        this.propertyName = propertyName;
        this.className = data instanceof String ? (String)data : null;
    }

    @Override
    public Object create() throws CoreException
    {
        try
        {
            Object result = getInjector().getInstance(getBundle().loadClass(className));
            if (result instanceof IExecutableExtension)
            {
                ((IExecutableExtension)result).setInitializationData(config, propertyName, null);
            }
            return result;
        }
        catch (ClassNotFoundException | RuntimeException e)
        {
            throw new CoreException(
                new Status(IStatus.ERROR, getBundle().getSymbolicName(), "Cannot create " + className, e)); //$NON-NLS-1$
        }
    }

    protected abstract Bundle getBundle();

    protected abstract Injector getInjector();
}
