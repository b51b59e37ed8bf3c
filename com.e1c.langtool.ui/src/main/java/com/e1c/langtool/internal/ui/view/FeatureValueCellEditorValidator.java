/*
 * Turns the validator registered for a feature's settings into a cell-editor check. isValid
 * returns null for accepted input and for input that is not a string, and returns an error message
 * otherwise, as ICellEditorValidator expects.
 */
package com.e1c.langtool.internal.ui.view;

import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.settings.FeatureValueValidator.ValidationContext;
import com.e1c.langtool.settings.ValidatorRegistry;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ICellEditorValidator;

public class FeatureValueCellEditorValidator implements ICellEditorValidator
{
	private final ValidatorRegistry registry;
	private final ValidationContext validationContext;
	
	public FeatureValueCellEditorValidator(ValidatorRegistry registry, ValidationContext validationContext)
	{
		this.registry = registry;
		this.validationContext = validationContext;
	}
	
	@Override
	public String isValid(Object newValue)
	{
		if (newValue instanceof String)
		{			
			// The validator is looked up on every call from the context's current translation key,
			// so it always matches the key the context reports at that moment.
			FeatureValueValidator validator = registry.getValidator(validationContext.getTranslationKey().getFeatureSettings());
			IStatus status = validator.isValid((String)newValue, validationContext);
			if (!status.isOK())
			{
				// A multi-status with one child shows only that child's message. With several
				// children, the heading is followed by one line per child; for example, children
				// "A" and "B" give the heading plus "\n -A\n -B".
				if (status.isMultiStatus())
				{
					if (status.isMultiStatus() && status.getChildren().length == 1)
					{
						return status.getChildren()[0].getMessage();
					}
					else
					{
						StringBuilder stringBuilder = new StringBuilder(Messages.FeatureValueCellEditorValidator_Multiple_errors);
						for (int i = 0; i < status.getChildren().length; i++)
						{
							IStatus childStatus = status.getChildren()[i];
							stringBuilder.append("\n -").append(childStatus.getMessage()); //$NON-NLS-1$
						}
						return stringBuilder.toString();
					}
				}
				
				// A status that is not a multi-status reports its own message.
				return status.getMessage();
			}
		}

		return null;
	}

}
