/*
 * Collects an object's annotated widget fields into one persistable component. process scans the
 * fields declared directly on the object's runtime class. A PersistantTable field becomes a table
 * component from PersistableTableFactory, and a PersistantAction field becomes an action component
 * from PersistableActionFactory. The results are wrapped in a CompositePersistableComponent, which
 * forwards saveState and initState to each of them with the same settings. A field whose type does
 * not match its annotation makes the whole call fail.
 */
package com.e1c.langtool.ui.common.memento.annotation;

import com.e1c.langtool.ui.common.memento.IPersistableComponent;
import com.e1c.langtool.ui.common.memento.IPersistableComponentFactory;
import com.e1c.langtool.ui.common.memento.PersistableActionFactory;
import com.e1c.langtool.ui.common.memento.PersistableTableFactory;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;

public class AnnotationEngine implements IAnnotationEngine {

	private final IPersistableComponentFactory<PersistantTable, Table> tableFactory = new PersistableTableFactory();
	private final IPersistableComponentFactory<PersistantAction, IAction> actionFactory = new PersistableActionFactory();

	@Override
	public IPersistableComponent process(Object object) {
		Class<?> rootCls = object.getClass();
		Set<IPersistableComponent> components = new HashSet<>();
		// getDeclaredFields includes private fields but not inherited ones. A field carrying both
		// annotations is treated only as a table, since the table check comes first.
		for (Field field : rootCls.getDeclaredFields()) {
			if (field.isAnnotationPresent(PersistantTable.class)) {
				components.add(processTable(object, field));

			} else if (field.isAnnotationPresent(PersistantAction.class)) {
				components.add(proccessAction(object, field));

			}
		}
		return new CompositePersistableComponent(components);
	}

	private IPersistableComponent processTable(Object object, Field field) {
		PersistantTable annotation = field.getAnnotation(PersistantTable.class);
		// Needed so that private fields can be read through Field.get.
		field.setAccessible(true);
		Table table;
		// The declared type must equal Table or TableViewer exactly, so a field typed as a
		// subclass is rejected. For a viewer, the Table it wraps is used.
		if (field.getType() == Table.class) {
			table = getFieldObject(() -> (Table) field.get(object));

		} else if (field.getType() == TableViewer.class) {
			table = getFieldObject(() -> ((TableViewer) field.get(object)).getTable());

		} else {
			throw createInvalidFieldTypeException(field, annotation.annotationType());

		}
		return tableFactory.create(annotation, table);
	}

	private IPersistableComponent proccessAction(Object object, Field field) {
		PersistantAction annotation = field.getAnnotation(PersistantAction.class);
		field.setAccessible(true);
		// Only a field declared exactly as IAction passes, so one declared as Action is rejected.
		if (field.getType() != IAction.class) {
			throw createInvalidFieldTypeException(field, annotation.annotationType());

		}
		IAction action = getFieldObject(() -> (IAction) field.get(object));
		return actionFactory.create(annotation, action);
	}

	private IllegalArgumentException createInvalidFieldTypeException(Field field, Class<?> annotationClass) {
		return new IllegalArgumentException(
				"[" + field.getName() + "] has invalid type for " + annotationClass.getName() + " annotation");
	}

	/**
	 * Turns the checked IllegalAccessException from Field.get into an unchecked
	 * IllegalArgumentException, so callers need no throws clause.
	 */
	private <T> T getFieldObject(ThrowableSupplier<T> supplier) {
		try {
			return supplier.get();
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static final class CompositePersistableComponent implements IPersistableComponent {

		/**
		 * Copied into its own set, so later changes to the caller's set do not reach it; HashSet
		 * iteration gives no fixed order for save or init.
		 */
		private final Set<IPersistableComponent> components = new HashSet<>();

		public CompositePersistableComponent(Set<IPersistableComponent> components) {
			this.components.addAll(components);
		}

		@Override
		public void saveState(IDialogSettings settings) {
			components.stream().forEach(component -> component.saveState(settings));
		}

		@Override
		public void initState(IDialogSettings settings) {
			components.stream().forEach(component -> component.initState(settings));
		}

	}

	private static interface ThrowableSupplier<T> {

		T get() throws IllegalAccessException;

	}

}
