/*
 * Adapts the feature-value validator found in the registry to JFace's IInputValidator, turning its
 * IStatus result into a single message or null. The validator is looked up on every call from the
 * feature settings of the context's translation key, so the context must be ready before isValid
 * runs.
 */
package com.e1c.langtool.ui.storage;

import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.settings.ValidatorRegistry;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Provides an InputValidator for text feature value editing.
 */
public class FeatureValueEditorValidator implements IInputValidator {

	private final ValidatorRegistry registry;
	private final FeatureValueValidator.ValidationContext validationContext;

	/**
	 *
	 * Creates an InputValidator based on passed context.
	 */
	public FeatureValueEditorValidator(ValidatorRegistry registry, FeatureValueValidator.ValidationContext validationContext) {
		this.registry = registry;
		this.validationContext = validationContext;
	}

	@Override
	public String isValid(String newValue) {
		FeatureValueValidator validator = registry.getValidator(validationContext.getTranslationKey().getFeatureSettings());
		IStatus status = validator.isValid(newValue, validationContext);
		if (!status.isOK()) {
			if (!status.isMultiStatus()) {
				return status.getMessage();
			}
            if (status.isMultiStatus() && status.getChildren().length == 1) {
                return status.getChildren()[0].getMessage();
            }
            // With zero children only the header is returned; with children A and B the result is
            // the header followed by "\n -A" and "\n -B".
            StringBuilder errors = new StringBuilder(Messages.FeatureValueEditorValidator_Multiple_errors);
			for (int i = 0; i < status.getChildren().length; i++) {
				IStatus child = status.getChildren()[i];
				errors.append("\n -").append(child.getMessage()); //$NON-NLS-1$
			}
			return errors.toString();
		}
		return null;
	}
}
