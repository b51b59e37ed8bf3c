package com.e1c.langtool.flags.ui;

import com.e1c.langtool.internal.ui.UiPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * The language flag images. Every language has the same blank placeholder flag,
 * icons/flags/obj16/default.png; the registry owns the images.
 */
public final class SharedImages
{
    public static final String DEFAULT_FLAG = "com.e1c.langtool.flags.ui/obj16/default.png"; //$NON-NLS-1$

    private SharedImages()
    {
    }

    public static Image getLanguageFlagImage(IProject project, String languageCode)
    {
        return getImage(DEFAULT_FLAG);
    }

    public static Image getLanguageFlagImage(String languageCode)
    {
        return getImage(DEFAULT_FLAG);
    }

    public static Image getImage(String key)
    {
        return registry().get(DEFAULT_FLAG);
    }

    /**
     * The flag of an image key or a bare language code.
     */
    public static ImageDescriptor getImageDescriptor(String key)
    {
        return registry().getDescriptor(DEFAULT_FLAG);
    }

    private static ImageRegistry registry()
    {
        ImageRegistry registry = UiPlugin.getDefault().getImageRegistry();
        if (registry.getDescriptor(DEFAULT_FLAG) == null)
        {
            registry.put(DEFAULT_FLAG,
                UiPlugin.imageDescriptorFromPlugin(UiPlugin.PLUGIN_ID, "/icons/flags/obj16/default.png")); //$NON-NLS-1$
        }
        return registry;
    }
}
