/*
 * Builds a wizard section of three text fields that take regular expressions for the resource ID,
 * the feature key and the feature value, and turns them into filter parameters. Every edit
 * revalidates its field, keeping at most one error per parameter key in the errors map and pushing
 * the joined errors and the completeness to the wizard page. updateFilterParameters compiles each
 * non-blank field into a Pattern under that key and removes the key for blank fields.
 * createContent must run first, since it sets the page and the fields.
 */
package com.e1c.langtool.ui.collector;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.generatestring.TranslationStringsGenerator;
import com.e1c.langtool.ui.generatestring.FilterSettingSection;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

public class RegExCollectingFilterSettingSection
	implements FilterSettingSection

{
	private @NonNull TranslationStringsGenerator generator;
	/**
	 * The page is stored so validation can report errors and completeness to it.
	 */
	private @NonNull WizardPage page;
	private Text resourceIdRegExtText;
	private Text featureKeyRegExtText;
	private Text featureValueRegExtText;
	/**
	 * Maps each parameter key to its error message; an empty map means every field is blank or
	 * compiles.
	 */
	private final Map<String, String> errors = new HashMap<>();

	@Override
	public @NonNull String getTitle()
	{
		return Messages.RegExCollectingFilterSettingSection_title;
	}

	@Override
	public String getDescription()
	{
		return Messages.RegExCollectingFilterSettingSection_description;
	}

	@Override
	public void createContent(@NonNull TranslationStringsGenerator generator, @NonNull WizardPage page, @NonNull Composite parent, Section section)
	{
		this.generator = generator;
		this.page = page;
		Font font = parent.getFont();
		Composite topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayout(new GridLayout(2, false));
		topLevel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		topLevel.setFont(font);
		Label resourceIdRegExLabel = new Label(topLevel, SWT.NONE);
		resourceIdRegExLabel.setText(Messages.RegExCollectingFilterSettingSection_Resource_ID);
		resourceIdRegExtText = new Text(topLevel, SWT.SINGLE | SWT.BORDER);
		resourceIdRegExtText.setMessage(Messages.RegExCollectingFilterSettingSection_input_regular_expression_or_leave_blank);
		resourceIdRegExtText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		// Example: typing [a- here fails to compile, so an error is stored under resource-id-regex
		// and the page shows it and turns incomplete; deleting the text removes the entry again.
		resourceIdRegExtText.addModifyListener(e -> validateRegEx("resource-id-regex", resourceIdRegExtText, //$NON-NLS-1$
			Messages.RegExCollectingFilterSettingSection_Resource_ID_RegEx_is_not_valid___E));
		Label featureKeyRegExLabel = new Label(topLevel, SWT.NONE);
		featureKeyRegExLabel.setText(Messages.RegExCollectingFilterSettingSection_Feature_key);
		featureKeyRegExtText = new Text(topLevel, SWT.SINGLE | SWT.BORDER);
		featureKeyRegExtText.setMessage(Messages.RegExCollectingFilterSettingSection_input_regular_expression_or_leave_blank);
		featureKeyRegExtText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		featureKeyRegExtText.addModifyListener(e -> validateRegEx("feature-key-regex", featureKeyRegExtText, //$NON-NLS-1$
			Messages.RegExCollectingFilterSettingSection_Feature_key_RegEx_is_not_valid___E));
		Label featureValueRegExLabel = new Label(topLevel, SWT.NONE);
		featureValueRegExLabel.setText(Messages.RegExCollectingFilterSettingSection_Feature_value);
		featureValueRegExtText = new Text(topLevel, SWT.SINGLE | SWT.BORDER);
		featureValueRegExtText.setMessage(Messages.RegExCollectingFilterSettingSection_input_regular_expression_or_leave_blank);
		featureValueRegExtText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		featureValueRegExtText.addModifyListener(e -> validateRegEx("feature-value-regex", featureValueRegExtText, //$NON-NLS-1$
			Messages.RegExCollectingFilterSettingSection_Feature_Value_RegEx_is_not_valid___E));
	}

	private void validateRegEx(String id, Text field, String errorPattern)
	{
		String text = field.getText();
		// A blank field means no filter, so it is not an error.
		if (StringUtils.isNullOrEmpty(text))
		{
			errors.remove(id);
		}
		else
		{
			try
			{
				// The text is compiled here only to test the syntax; updatePadameter builds the
				// Pattern again.
				Pattern.compile(text);
				errors.remove(id);
			}
			catch (PatternSyntaxException e)
			{
				// The error pattern is formatted with the exception's localized message as its
				// argument.
				errors.put(id, MessageFormat.format(errorPattern, e.getLocalizedMessage()));
			}
		}
		// Page state is recomputed from all entries, so an error in one field keeps the page
		// incomplete while another field is being fixed.
		page.setErrorMessage(getErrorMessage());
		page.setPageComplete(isSectionComplete());
	}

	@Override
	public void dispose()
	{
		resourceIdRegExtText.dispose();
		featureKeyRegExtText.dispose();
		featureValueRegExtText.dispose();
	}

	@Override
	public boolean isSectionComplete()
	{
		// The section is complete only when no field holds an error.
		return errors.isEmpty();
	}

	@Override
	public @Nullable String getErrorMessage()
	{
		// Several errors are shown together, separated by semicolons.
		return String.join("; ", errors.values()); //$NON-NLS-1$
	}

	@Override
	public void updateFilterParameters(@NonNull Map<String, Object> parameters)
	{
		updatePadameter("resource-id-regex", resourceIdRegExtText, parameters); //$NON-NLS-1$
		updatePadameter("feature-key-regex", featureKeyRegExtText, parameters); //$NON-NLS-1$
		updatePadameter("feature-value-regex", featureValueRegExtText, parameters); //$NON-NLS-1$
	}

	private void updatePadameter(String id, Text field, @NonNull Map<String, Object> parameters)
	{
		String text = field.getText();
		// A blank field removes its key so that a value left in the same map by an earlier call
		// does not linger.
		if (StringUtils.isNotEmpty(text))
		{
			try
			{
				Pattern pattern = Pattern.compile(text);
				// The compiled Pattern, not the text, goes into the parameters.
				parameters.put(id, pattern);
			}
			catch (PatternSyntaxException e)
			{
				// A field that no longer compiles gets its raw message recorded and its key
				// removed from the parameters.
				errors.put(id, e.getLocalizedMessage());
				parameters.remove(id);
			}
		}
		else
		{
			parameters.remove(id);
		}
	}

}
