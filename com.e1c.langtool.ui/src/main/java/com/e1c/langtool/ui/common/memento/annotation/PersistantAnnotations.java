/*
 * Shortcut that runs a new AnnotationEngine over an object and returns its composite persistable
 * component.
 */
package com.e1c.langtool.ui.common.memento.annotation;

import com.e1c.langtool.ui.common.memento.IPersistableComponent;

/** 
 * get the composite of component annoted
 */
public final class PersistantAnnotations {
	
	private PersistantAnnotations(){
		super();
		// Throws even on reflective construction, so no instance can exist.
		throw new IllegalStateException("Utility class");
	}

	public static IPersistableComponent init(Object object){
		return new AnnotationEngine().process(object);
	}
	
}
