/*
 * Marks an IAction field that AnnotationEngine persists; runtime retention makes it visible to
 * reflection.
 */
package com.e1c.langtool.ui.common.memento.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface PersistantAction {
	
	public String id();
	
}
