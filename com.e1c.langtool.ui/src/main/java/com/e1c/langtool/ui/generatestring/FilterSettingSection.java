/*
 * Contract for one pluggable block of filter settings: the wizard page builds it into a
 * collapsible section, polls its completeness and error text, and gathers its filter parameters.
 */
package com.e1c.langtool.ui.generatestring;

import com.e1c.langtool.generatestring.TranslationStringsGenerator;

import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Interface for section of filter settings added to generate strings wizard page.
 *
 */
public interface FilterSettingSection {

	@NonNull
	String getTitle();

	/**
	 * Returning null or empty text leaves the section header without a description line.
	 */
	@Nullable
	default String getDescription() {
		return null;
	}

	void createContent(@NonNull TranslationStringsGenerator generator,
		@NonNull WizardPage wizardPage, @NonNull Composite parent, @NonNull Section section);

	public void dispose();

	boolean isSectionComplete();

	@Nullable
	String getErrorMessage();

	/**
	 * Each section writes its entries into one map shared by all sections.
	 */
	void updateFilterParameters(@NonNull Map<String, Object> filterParameters);
}
