/*
 * Builds a collapsed wizard section of five radio-button rows, each filtering collected feature
 * values by one yes/no setting, and turns the choices into filter parameters. Each row stores the
 * key of its chosen option in the settings map under a fixed parameter key. createContent seeds
 * every row with its first option, and the button listeners replace it as the user picks.
 * updateFilterParameters then copies the whole map into the parameters, so it adds nothing if it
 * is called before createContent.
 */
package com.e1c.langtool.ui.collector;

import com.e1c.langtool.common.Pair;
import com.e1c.langtool.generatestring.TranslationStringsGenerator;
import com.e1c.langtool.ui.generatestring.FilterSettingSection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Section;

public class FeatureSettingsFilterSettingSection
	implements FilterSettingSection
{

	/**
	 * This is the key of the Any choice in every row; the other two choices use the strings of
	 * Boolean.TRUE and Boolean.FALSE.
	 */
	private static final String ANY_VALUE = ""; //$NON-NLS-1$

	/**
	 * Maps each parameter key to its chosen option key, with one entry for each row that has
	 * options.
	 */
	private final Map<String, String> settings = new HashMap<>();

	@Override
	public @NonNull String getTitle()
	{
		return Messages.FeatureSettingsFilterSettingSection_title;
	}

	@Override
	public String getDescription()
	{
		return Messages.FeatureSettingsFilterSettingSection_description;
	}

	@Override
	public void createContent(@NonNull TranslationStringsGenerator generator, @NonNull WizardPage page, @NonNull Composite parent, @NonNull Section section)
	{
		section.setExpanded(false);
		Font font = parent.getFont();
		Composite topLevel = new Composite(parent, SWT.NONE);
		// Two columns: the row's label goes on the left and its group of radio buttons on the
		// right.
		topLevel.setLayout(new GridLayout(2, false));
		topLevel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		topLevel.setFont(font);
		// Example: choosing ID only in this row sets the settings entry for feature-settigs-id to
		// the string true, which updateFilterParameters later copies out.
		addRadioSelection(topLevel,
			"feature-settigs-id", //$NON-NLS-1$
			Messages.FeatureSettingsFilterSettingSection_ID_of_the_object,
			Arrays.asList(
				new Pair<>(ANY_VALUE, Messages.FeatureSettingsFilterSettingSection_Any),
				new Pair<>(Boolean.TRUE.toString(), Messages.FeatureSettingsFilterSettingSection_ID_only),
				new Pair<>(Boolean.FALSE.toString(), Messages.FeatureSettingsFilterSettingSection_non_ID_only)),
			0);
		addRadioSelection(topLevel,
			"feature-settigs-unique", //$NON-NLS-1$
			Messages.FeatureSettingsFilterSettingSection_Unique_value_in_context_scope,
			Arrays.asList(
				new Pair<>(ANY_VALUE, Messages.FeatureSettingsFilterSettingSection_Any),
				new Pair<>(Boolean.TRUE.toString(), Messages.FeatureSettingsFilterSettingSection_only_unuque),
				new Pair<>(Boolean.FALSE.toString(), Messages.FeatureSettingsFilterSettingSection_only_none_unique)),
			0);
		addRadioSelection(topLevel,
			"feature-settigs-camelcase", //$NON-NLS-1$
			Messages.FeatureSettingsFilterSettingSection_CamelCase_value,
			Arrays.asList(
				new Pair<>(ANY_VALUE, Messages.FeatureSettingsFilterSettingSection_Any),
				new Pair<>(Boolean.TRUE.toString(), Messages.FeatureSettingsFilterSettingSection_only_CamelCase),
				new Pair<>(Boolean.FALSE.toString(), Messages.FeatureSettingsFilterSettingSection_only_none_CamelCase)),
			0);
		addRadioSelection(topLevel,
			"feature-settigs-miltiline", //$NON-NLS-1$
			Messages.FeatureSettingsFilterSettingSection_Can_have_Multi_Line_value,
			Arrays.asList(
				new Pair<>(ANY_VALUE, Messages.FeatureSettingsFilterSettingSection_Any),
				new Pair<>(Boolean.TRUE.toString(), Messages.FeatureSettingsFilterSettingSection_only_can_multi_line),
				new Pair<>(Boolean.FALSE.toString(), Messages.FeatureSettingsFilterSettingSection_only_single_line)),
			0);
		addRadioSelection(topLevel,
			"feature-settigs-prefercontext", //$NON-NLS-1$
			Messages.FeatureSettingsFilterSettingSection_Prefer_Context_store,
			Arrays.asList(
				new Pair<>(ANY_VALUE, Messages.FeatureSettingsFilterSettingSection_Any),
				new Pair<>(Boolean.TRUE.toString(), Messages.FeatureSettingsFilterSettingSection_only_stores_in_context),
				new Pair<>(Boolean.FALSE.toString(), Messages.FeatureSettingsFilterSettingSection_only_not_context_store)),
			0);
	}

	private void addRadioSelection(Composite parent, final String key, String label, List<Pair<String, String>> options, int selected)
	{
		Label resourceIdRegExLabel = new Label(parent, SWT.NONE);
		resourceIdRegExLabel.setText(label);
		// With no options only the label is made and nothing goes into settings, so this key is
		// left out of the parameters.
		if (options.isEmpty())
		{
			return;
		}
		Group group = new Group(parent, SWT.NONE);
		// One column per option puts all of a row's buttons side by side.
		group.setLayout(new GridLayout(options.size(), false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The map is seeded here because setSelection below does not fire a selection event in
		// SWT, so the listener would not record the default.
		settings.put(key, options.get(selected).getKey());
		for (Pair<String, String> option : options)
		{
			Button botton = new Button(group, SWT.RADIO);
			botton.setText(option.getValue());
			botton.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					// The button that loses the selection is told too; only the chosen one counts.
					if (botton.getSelection())
					{
						settings.put(key, option.getKey());
					}
				}
			});
			// Marks the default button so it matches the key already stored above.
			if (options.indexOf(option) == selected)
			{
				botton.setSelection(true);
			}
		}
	}

	@Override
	public void dispose()
	{
		// Do nothing
	}

	/**
	 * Radio choices cannot be invalid, so the section is always complete and has no error message.
	 */
	@Override
	public boolean isSectionComplete()
	{
		return true;
	}

	@Override
	public @Nullable String getErrorMessage()
	{
		return null;
	}

	@Override
	public void updateFilterParameters(@NonNull Map<String, Object> parameters)
	{
		// Copies every stored row choice, overwriting any earlier values for the same keys in
		// parameters.
		parameters.putAll(settings);
	}

}
