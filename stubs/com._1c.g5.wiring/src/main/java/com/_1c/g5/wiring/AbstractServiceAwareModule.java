/*
 * Stand-in for the IDE host's wiring library (com._1c.g5.wiring); see README.
 */
package com._1c.g5.wiring;

import com.google.inject.Binder;
import com.google.inject.Module;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * A Guice module whose {@code bind(X.class).toService()} binds X to the OSGi service registered
 * under X, looked up through the plug-in's bundle context when it is injected.
 */
public abstract class AbstractServiceAwareModule
    implements Module
{
    private final Plugin plugin;
    private Binder binder;

    protected AbstractServiceAwareModule(Plugin plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public final void configure(Binder binder)
    {
        this.binder = binder;
        doConfigure();
    }

    protected abstract void doConfigure();

    protected <T> ServiceBinding<T> bind(Class<T> type)
    {
        return new ServiceBinding<>(type);
    }

    /**
     * The binding of one type, completed by {@link #toService()}.
     */
    protected final class ServiceBinding<T>
    {
        private final Class<T> type;

        private ServiceBinding(Class<T> type)
        {
            this.type = type;
        }

        public void toService()
        {
            binder.bind(type).toProvider(() -> {
                BundleContext context = plugin.getBundle().getBundleContext();
                ServiceReference<T> reference = context.getServiceReference(type);
                if (reference == null)
                {
                    throw new IllegalStateException("No OSGi service " + type.getName()); //$NON-NLS-1$
                }
                return context.getService(reference);
            });
        }
    }
}
