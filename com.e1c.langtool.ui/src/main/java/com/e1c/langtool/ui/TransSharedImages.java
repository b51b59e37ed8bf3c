/*
 * Maps icon keys to image files under the plug-in's icons folder and looks up images by key. Each
 * key is built from the plug-in id, a size folder and a file name. initializeImageRegistry fills a
 * JFace ImageRegistry with one descriptor per key, and getImage and getImageDescriptor read the
 * registry of UiPlugin.getDefault(). A lookup only succeeds after that registry has been filled
 * with the key, because ImageRegistry answers null for a key it does not hold.
 */
package com.e1c.langtool.ui;

import com.e1c.langtool.internal.ui.UiPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * 
 * TODO Why not use org.eclipse.ui.ISharedImages ? 
 */

public final class TransSharedImages {
	
	/**
	 * Path prefix for edition localization icons with size 16x16 pixels
	 */
	public final static String T_ELCL16 = "/elcl16/"; //$NON-NLS-1$
	
	/**
	 * Path prefix for object localization icons with size 16x16 pixels
	 */
	public final static String T_OBJ16 = "/obj16/"; //$NON-NLS-1$
	
	/**
	 * Path prefix for view localization icons with size 16x16 pixels
	 */
	public final static String T_VIEW16 = "/view16/"; //$NON-NLS-1$
	
	/**
	 * Path prefix for wizard banner icons
	 */
	public final static String T_WIZBAN = "/wizban/"; //$NON-NLS-1$
	
	/**
	 * Root folder inside the plug-in. createImageDescriptorFromKey puts it in front of the folder
	 * and file part of a key to get the resource path.
	 */
	private final static String ICONS_PATH = "/icons";     //$NON-NLS-1$
	
	// SharedImages
	public static final String IMG_WIZBAN_GENERATE_STRING_SETTINGS= "com.e1c.langtool.ui" +  T_WIZBAN + "generatestring_settings_wizard.png";	//$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Each key must start with exactly the plug-in id "com.e1c.langtool.ui".
	 * createImageDescriptorFromKey removes that many leading characters, so a key with another
	 * prefix would resolve to a wrong path.
	 */
	public static final String IMG_WIZBAN_GENERATE_STRING_PREVIEW= "com.e1c.langtool.ui" + T_WIZBAN + "generatestring_preview_wizard.png";	//$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_OBJ16_MODEL_GROUP = "com.e1c.langtool.ui" +  T_OBJ16 + "model_group_obj.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_OBJ16_MODEL_INTERFACE_COMPUTED = "com.e1c.langtool.ui" +  T_OBJ16 + "model_interface_computed_obj.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_OBJ16_MODEL_MODEL_UNKNOWN = "com.e1c.langtool.ui" +  T_OBJ16 + "model_model_unknown_obj.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_OBJ16_MODEL_INTERFACE = "com.e1c.langtool.ui" +  T_OBJ16 + "model_interface_obj.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_OBJ16_MODEL_MODEL_COMPUTED = "com.e1c.langtool.ui" +  T_OBJ16 + "model_model_computed_obj.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_OBJ16_MODEL_MODEL_KEY = "com.e1c.langtool.ui" +  T_OBJ16 + "model_model_key_obj.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_OBJ16_MODEL_MODEL = "com.e1c.langtool.ui" +  T_OBJ16 + "model_model_obj.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_OBJ16_MODEL_RESOURCE = "com.e1c.langtool.ui" +  T_OBJ16 + "model_resource_obj.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_OBJ16_TRANSLATE_LANGUAGE = "com.e1c.langtool.ui" +  T_OBJ16 + "translate_language.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_RUN_TRANSLATION = "com.e1c.langtool.ui" +  T_ELCL16 + "run_trans_tsk.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_AUTO_TRANSLATION = "com.e1c.langtool.ui" +  T_ELCL16 + "auto_trans_mode.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_TXT_PROCESSING = "com.e1c.langtool.ui" +  T_ELCL16 + "txt_proc_mode.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_SWAP_LANGUAGES = "com.e1c.langtool.ui" +  T_ELCL16 + "swap_lngs.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_ADD_TRANSLATE_LANGUAGE = "com.e1c.langtool.ui" +  T_ELCL16 + "add_translate_language.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_ADD_TRANSLATED_PROJECT = "com.e1c.langtool.ui" +  T_ELCL16 + "add_translated_project.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_HIDE_FILLED_TRANSLATION = "com.e1c.langtool.ui" +  T_ELCL16 + "hide_filled_translation.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_SHOW_ANY = "com.e1c.langtool.ui" +  T_ELCL16 + "show_any.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_SHOW_MODEL = "com.e1c.langtool.ui" +  T_ELCL16 + "show_model.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_SHOW_INTERFACE = "com.e1c.langtool.ui" +  T_ELCL16 + "show_interface.png"; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The expand and collapse icons are GIF files; the key carries the real file extension because
	 * the path is taken from it unchanged.
	 */
	public static final String IMG_ELCL16_EXPAND_ALL = "com.e1c.langtool.ui" +  T_ELCL16 + "expand_all.gif"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_COLLAPSE_ALL = "com.e1c.langtool.ui" +  T_ELCL16 + "collapse_all.gif"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_REFRESH = "com.e1c.langtool.ui" +  T_ELCL16 + "refresh.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_REFRESH_STAT = "com.e1c.langtool.ui" +  T_ELCL16 + "refresh_stat.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_EXPORT_STAT = "com.e1c.langtool.ui" +  T_ELCL16 + "export.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_SETTINGS = "com.e1c.langtool.ui" +  T_ELCL16 + "translations_settings.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_FLAT_MODE = "com.e1c.langtool.ui" +  T_ELCL16 + "flat_mode.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_3DOTS = "com.e1c.langtool.ui" +  T_ELCL16 + "3dots.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_OPEN = "com.e1c.langtool.ui" +  T_ELCL16 + "open.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_ELCL16_HIERARCHICAL_MODE = "com.e1c.langtool.ui" +  T_ELCL16 + "hierarchical_mode.png"; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The wizard banner keys use the /wizban/ folder, so their files resolve to /icons/wizban/ in
	 * the plug-in.
	 */
	public static final String IMG_WIZBAN_TRANSLATED_PROJECT = "com.e1c.langtool.ui" +  T_WIZBAN + "translated_project.png"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String IMG_WIZBAN_TRANSLATE_LANGUAGE = "com.e1c.langtool.ui" +  T_WIZBAN + "translate_language.png"; //$NON-NLS-1$ //$NON-NLS-2$
	
	//TODO It is better to define in fragment.xml ?
	public static void initializeImageRegistry(ImageRegistry reg) {
		// Each put registers a descriptor only, and the registry creates the Image the first time
		// get is called for that key. The registry then owns that Image, so callers must not
		// dispose it. ImageRegistry.put rejects a key already in use, so the keys must be distinct
		// and this method can run only once per registry.
		reg.put(IMG_WIZBAN_GENERATE_STRING_SETTINGS, createImageDescriptorFromKey(IMG_WIZBAN_GENERATE_STRING_SETTINGS));
		reg.put(IMG_WIZBAN_GENERATE_STRING_PREVIEW, createImageDescriptorFromKey(IMG_WIZBAN_GENERATE_STRING_PREVIEW));
		// The registration order does not matter, because every entry is independent and is found
		// by its key.
		reg.put(IMG_OBJ16_MODEL_GROUP, createImageDescriptorFromKey(IMG_OBJ16_MODEL_GROUP));
		reg.put(IMG_OBJ16_MODEL_INTERFACE_COMPUTED, createImageDescriptorFromKey(IMG_OBJ16_MODEL_INTERFACE_COMPUTED));
		reg.put(IMG_OBJ16_MODEL_INTERFACE, createImageDescriptorFromKey(IMG_OBJ16_MODEL_INTERFACE));
		reg.put(IMG_OBJ16_MODEL_MODEL_COMPUTED, createImageDescriptorFromKey(IMG_OBJ16_MODEL_MODEL_COMPUTED));
		reg.put(IMG_OBJ16_MODEL_MODEL_UNKNOWN, createImageDescriptorFromKey(IMG_OBJ16_MODEL_MODEL_UNKNOWN));
		reg.put(IMG_OBJ16_MODEL_MODEL_KEY, createImageDescriptorFromKey(IMG_OBJ16_MODEL_MODEL_KEY));
		reg.put(IMG_OBJ16_MODEL_MODEL, createImageDescriptorFromKey(IMG_OBJ16_MODEL_MODEL));
		reg.put(IMG_OBJ16_MODEL_RESOURCE, createImageDescriptorFromKey(IMG_OBJ16_MODEL_RESOURCE));
		reg.put(IMG_OBJ16_TRANSLATE_LANGUAGE, createImageDescriptorFromKey(IMG_OBJ16_TRANSLATE_LANGUAGE));
		reg.put(IMG_ELCL16_RUN_TRANSLATION, createImageDescriptorFromKey(IMG_ELCL16_RUN_TRANSLATION));
		reg.put(IMG_ELCL16_AUTO_TRANSLATION, createImageDescriptorFromKey(IMG_ELCL16_AUTO_TRANSLATION));
		reg.put(IMG_ELCL16_TXT_PROCESSING, createImageDescriptorFromKey(IMG_ELCL16_TXT_PROCESSING));
		reg.put(IMG_ELCL16_SWAP_LANGUAGES, createImageDescriptorFromKey(IMG_ELCL16_SWAP_LANGUAGES));
		reg.put(IMG_ELCL16_ADD_TRANSLATE_LANGUAGE, createImageDescriptorFromKey(IMG_ELCL16_ADD_TRANSLATE_LANGUAGE));
		reg.put(IMG_ELCL16_ADD_TRANSLATED_PROJECT, createImageDescriptorFromKey(IMG_ELCL16_ADD_TRANSLATED_PROJECT));
		reg.put(IMG_ELCL16_HIDE_FILLED_TRANSLATION, createImageDescriptorFromKey(IMG_ELCL16_HIDE_FILLED_TRANSLATION));
		reg.put(IMG_ELCL16_SHOW_ANY, createImageDescriptorFromKey(IMG_ELCL16_SHOW_ANY));
		reg.put(IMG_ELCL16_SHOW_MODEL, createImageDescriptorFromKey(IMG_ELCL16_SHOW_MODEL));
		reg.put(IMG_ELCL16_SHOW_INTERFACE, createImageDescriptorFromKey(IMG_ELCL16_SHOW_INTERFACE));
		reg.put(IMG_ELCL16_SETTINGS, createImageDescriptorFromKey(IMG_ELCL16_SETTINGS));
		reg.put(IMG_ELCL16_FLAT_MODE, createImageDescriptorFromKey(IMG_ELCL16_FLAT_MODE));
		// A constant that is never passed to put here gets no entry, so getImage and
		// getImageDescriptor return null for it.
		reg.put(IMG_ELCL16_HIERARCHICAL_MODE, createImageDescriptorFromKey(IMG_ELCL16_HIERARCHICAL_MODE));
		reg.put(IMG_ELCL16_EXPAND_ALL, createImageDescriptorFromKey(IMG_ELCL16_EXPAND_ALL));
		reg.put(IMG_ELCL16_COLLAPSE_ALL, createImageDescriptorFromKey(IMG_ELCL16_COLLAPSE_ALL));
		reg.put(IMG_ELCL16_REFRESH, createImageDescriptorFromKey(IMG_ELCL16_REFRESH));
		reg.put(IMG_ELCL16_REFRESH_STAT, createImageDescriptorFromKey(IMG_ELCL16_REFRESH_STAT));
		reg.put(IMG_ELCL16_EXPORT_STAT, createImageDescriptorFromKey(IMG_ELCL16_EXPORT_STAT));
		reg.put(IMG_ELCL16_3DOTS, createImageDescriptorFromKey(IMG_ELCL16_3DOTS));
		reg.put(IMG_ELCL16_OPEN, createImageDescriptorFromKey(IMG_ELCL16_OPEN));
		// The last two entries register the wizard banner images for the translate-language and
		// translated-project wizards.
		reg.put(IMG_WIZBAN_TRANSLATE_LANGUAGE, createImageDescriptorFromKey(IMG_WIZBAN_TRANSLATE_LANGUAGE));
		reg.put(IMG_WIZBAN_TRANSLATED_PROJECT, createImageDescriptorFromKey(IMG_WIZBAN_TRANSLATED_PROJECT));
	}
	
	/**
	 * Returns the shared Image from the plug-in's registry, or null if the key was never
	 * registered. The image is created lazily on the first call.
	 */
	public static Image getImage (String symbolicName) {
		return UiPlugin.getDefault().getImageRegistry().get(symbolicName);
	}
	
	/**
	 * Returns the registered descriptor without creating an Image, which suits callers that manage
	 * their own images, for example wizard banners.
	 */
	public static ImageDescriptor getImageDescriptor (String symbolicName) {
		return UiPlugin.getDefault().getImageRegistry().getDescriptor(symbolicName);
	}
	
	/**
	 * Turns a key into a descriptor for the file it names inside this plug-in.
	 */
	private static ImageDescriptor createImageDescriptorFromKey(String key){
		// Example: "com.e1c.langtool.ui/elcl16/refresh.png" loses its id prefix and becomes
		// "/icons/elcl16/refresh.png".
		String path = ICONS_PATH + key.substring("com.e1c.langtool.ui".length()); //$NON-NLS-1$
		// The descriptor is resolved against the bundle with this id. If the file is missing, the
		// image is not found here and loading only fails once the registry creates the image.
		return UiPlugin.imageDescriptorFromPlugin("com.e1c.langtool.ui", path); //$NON-NLS-1$
	}

}
