package com.e1c.langtool.ui.common.memento.annotation;

import com.e1c.langtool.ui.common.memento.IPersistableComponent;

/* @formatter:off
 * 
 * 
 * This class represents the AnnotationEngine of the Persistance annotations.
 * It handles the procesing to detect all the fields that are annotated. It then create a component that will be used 
 * to load and store the configration of the different field.
 * @see {@link #process(Object)}
 * using the annotation {@link PersistantTable} or {@link PersistantAction} on the right field in your class, the
 * {@link AnnotationEngine} will scan all the fields, using reflection, to detect the annotated field and build
 * a composite of these state persistance component.
 * This componet can thus be used to easily save the state of every annoated field.
 * 
 * Example: 
 * 		class A{
 * 			
 * 			@PersistantTable(id="id")
 * 			private TableViewer viewer;
 * 			
 * 			public void doInit(){
 * 				IPersistableComponent persistantState = new AnnotationEngine().process(this); // return the composite that will handle the persistance of the table
 * 				persistantState.initState(dialogSetting); // init the viewer bases on the storage informatino stored with the dialog Setting.
 * 			}
 * 		
 * 		}
@formatter:on */
public interface IAnnotationEngine {

	/**
	 * Builds one component that saves and restores every annotated field of the object; an
	 * annotated field of an unsupported type raises IllegalArgumentException.
	 */
	public IPersistableComponent process(Object object);

}
