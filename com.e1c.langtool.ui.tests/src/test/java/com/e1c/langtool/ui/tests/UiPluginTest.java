/*
 * Checks that the plug-in's activator has an instance and that the shared image registry returns
 * the refresh and expand-all images.
 */
package com.e1c.langtool.ui.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.e1c.langtool.internal.ui.UiPlugin;
import com.e1c.langtool.ui.TransSharedImages;

import org.junit.jupiter.api.Test;

/**
 * The plug-in activates in the running workbench and registers its images.
 */
public class UiPluginTest
{
    @Test
    public void activatesWithImages()
    {
        assertNotNull(UiPlugin.getDefault());
        assertNotNull(TransSharedImages.getImage(TransSharedImages.IMG_ELCL16_REFRESH));
        assertNotNull(TransSharedImages.getImage(TransSharedImages.IMG_ELCL16_EXPAND_ALL));
    }
}
