/*
 * Wizard page that stacks one collapsible form section per contributed filter setting section and
 * derives its error text and completeness from them. setGenerator must be called before
 * createControl, because building the sections reads the generator's translating project. The page
 * also listens to page changes in its container. Showing this page enables the generator's cache.
 * Moving to the page whose previous page is this one pushes the merged filter parameters into the
 * generator.
 */
package com.e1c.langtool.ui.generatestring;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.generatestring.TranslationStringsGenerator;
import com.e1c.langtool.ui.TransSharedImages;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The wizard page to filter settings of translation strings to generate. 
 *
 */
public class FilterSettingsWizardPage extends WizardPage implements IPageChangedListener {

	private final FilterSettingsPageSectionFactory pageSectionFactory;
	/**
	 * Filled once in createControl and then used for error text, completeness, parameters and
	 * disposal; empty until the control is created.
	 */
	private final List<FilterSettingSection> sections = new ArrayList<FilterSettingSection>();

	@Inject
	protected FilterSettingsWizardPage(FilterSettingsPageSectionFactory pageSectionFactory) {
		super("FilterSettingsPage", Messages.FilterSettingsWizardPage_title, //$NON-NLS-1$
				TransSharedImages.getImageDescriptor("com.e1c.langtool.ui/wizban/generatestring_settings_wizard.png")); //$NON-NLS-1$

		setDescription(Messages.FilterSettingsWizardPage_description);

		this.pageSectionFactory = pageSectionFactory;
	}

	@Override
	public void createControl(Composite parent) {

		Font font = parent.getFont();

		final Composite topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayout(new GridLayout());
		topLevel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
		topLevel.setFont(font);

		// The generator must already be set here, otherwise this line throws NullPointerException.
		List<FilterSettingSection> createdSections = pageSectionFactory.createPageSections(generator.getTranslatingProject());
		sections.addAll(createdSections);
		for (FilterSettingSection filterSettingSection : sections) {

			String description = filterSettingSection.getDescription();

			// Example: a section with a description gets DESCRIPTION | TITLE_BAR | EXPANDED |
			// TWISTIE; a section without one gets only the last three flags.
			int style = (StringUtils.isNotEmpty(description) ? Section.DESCRIPTION : 0)
					| Section.TITLE_BAR | Section.EXPANDED | Section.TWISTIE;

			Section section = new Section(topLevel, style);
			section.setText(filterSettingSection.getTitle());
			if (StringUtils.isNotEmpty(description))
				section.setDescription(description);

			final Composite content = new Composite(section, SWT.NONE);
			GridLayoutFactory.fillDefaults().applyTo(content);
			section.setClient(content);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(section);

			content.setLayout(new GridLayout(1, false));
			content.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// collapse the sections beyond the first three
			if (sections.size() > 2 && sections.indexOf(filterSettingSection) > 2) {
				// Example: with five sections, those at indices 3 and 4 start collapsed.
				section.setExpanded(false);
			}

			filterSettingSection.createContent(generator, this, content, section);
		}
		// The listener is added only when at least one section exists and the container reports
		// page changes; without it, pageChanged never runs and parameters are not pushed
		// automatically.
		if (!sections.isEmpty()) {
			if (getContainer() instanceof IPageChangeProvider) {
				IPageChangeProvider provider = (IPageChangeProvider)getContainer(); 
				provider.addPageChangedListener(this);
			}
		}

		// Both arguments are ignored by the overrides below: the error text is rebuilt from the
		// sections and completeness is recomputed.
		setErrorMessage(null);
		setMessage(null);
		setControl(topLevel);
		setPageComplete(true);
	}

	@Override
	public void dispose() {
		// Each section's dispose runs before the page's own dispose.
		sections.forEach(FilterSettingSection::dispose);
		super.dispose();
	}

	private TranslationStringsGenerator generator;

	public void setGenerator(TranslationStringsGenerator generator) {
		this.generator = generator;
	}

	@Override
	public void setErrorMessage(String newMessage) {

		// The argument is ignored: section errors "A" and "B" become "A; B", and when no section
		// reports an error the message is cleared.
		List<String> newMessages = sections.stream().map(FilterSettingSection::getErrorMessage)
				.filter(StringUtils::isNotEmpty)
				.collect(Collectors.toList());

		if (newMessages.isEmpty()) {
			super.setErrorMessage(null);
		} else {
			super.setErrorMessage(String.join("; ", newMessages)); //$NON-NLS-1$
		}
	}

	@Override
	public boolean isPageComplete() {

		// allMatch is true for an empty list, so with no sections the result rests only on a set
		// generator whose checkSettings succeeds.
		if (sections.stream().allMatch(FilterSettingSection::isSectionComplete) 
				&& generator != null
				&& generator.checkSettings()) {
			return true;
		}

		return false;
	}

	@Override
	public void setPageComplete(boolean complete) {
		// The passed flag is ignored; completeness is always recomputed.
		super.setPageComplete(isPageComplete());
	}

	public void updateFilterParameters() {
		generator.enableCache();

		// A fresh map is built on each call so entries from earlier calls do not survive; sections
		// fill it in list order, so a later section sees entries written by earlier ones.
		Map<String, Object> parameters = new HashMap<String, Object>();
		for (FilterSettingSection filterSettingSection : sections) {
			filterSettingSection.updateFilterParameters(parameters);
		}
		generator.setFilterParameters(parameters);
	}

	@Override
	public void pageChanged(PageChangedEvent event) {
		// True when this page has just become the selected page.
		if (equals(event.getSelectedPage())) {
			generator.enableCache();
		}

		// True when the newly selected page has this page as its previous page, i.e. the user
		// moved on past this page.
		if (event.getSelectedPage() instanceof IWizardPage 
				&& equals(getWizard().getPreviousPage((IWizardPage)event.getSelectedPage()))) {
			updateFilterParameters();
		}
	}
}
