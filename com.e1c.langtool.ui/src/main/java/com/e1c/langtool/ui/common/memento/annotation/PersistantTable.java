package com.e1c.langtool.ui.common.memento.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for a state persistance with the {@link TableViewer} or {@link Table} 
 * <p>See usage of this annotation in the description of the {@link AnnotationEngine}
 * 
 * 
 * <p>
 * The id will be used as dialog setting key to save or restore the table statement.
 * <br><b> In case of using two table with the same id, it will lead to unexpected behavior.</b>  
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PersistantTable {
	/**
	 * Each constant selects one table property to save and restore.
	 */
	public static enum TableAttribute {
		COLUMN_WIDTH,
		COLUMN_ORDER
	}
	
	public String id();
	/**
	 * Both widths and order are persisted by default; give a subset to persist less.
	 */
	public TableAttribute[] attrs() default {TableAttribute.COLUMN_WIDTH, TableAttribute.COLUMN_ORDER};
}
