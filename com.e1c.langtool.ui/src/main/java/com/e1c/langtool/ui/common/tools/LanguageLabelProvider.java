/*
 * Labels language codes for JFace viewers: the image is the flag for the element's string form,
 * and the text combines the full name from a private copy of the code-to-name map with the code.
 */
package com.e1c.langtool.ui.common.tools;

import com.e1c.langtool.flags.ui.SharedImages;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Provides representation of the language code to show in the combo-box with
 * language full name.
 * 
 */
public class LanguageLabelProvider extends LabelProvider {

	private Map<String, String> languages;

	public LanguageLabelProvider(Map<String, String> languages) {
		this.languages = new HashMap<>(languages);
	}

	public Map<String, String> getLanguages() {
		return Collections.unmodifiableMap(languages);
	}

	public void setLanguages(Map<String, String> languages) {
		this.languages = new HashMap<>(languages);
	}

	@Override
	public Image getImage(Object element) {
		String code = element.toString();
		return SharedImages.getLanguageFlagImage(code);
	}

	@Override
	public String getText(Object element) {
		// The element itself is the lookup key, so it must equal a map key. For {en=English} and
		// element en the result is "English (en) " with a trailing space; an unknown code shows as
		// its own string.
		String name = languages.get(element);
		if (name != null) {
			return name + " (" + element + ") "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return element.toString();
	}
}
