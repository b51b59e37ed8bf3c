package com.e1c.langtool.ui;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;

/**
 * 
 * An encapsulated access to a storage values.
 *
 * TODO This object should be created from storage. This idea based on fact
 * that each storage can have its peculiarities.
 * 
 * TODO Remove key completely and replace with FeatureValue
 */
public interface TranslationEditingContext {
	
	//! Get value by key
	String getTranslation(FeatureValue key, TranslateLanguage language);
	
	//! Set value by key
	void setTranslation(FeatureValue key, TranslateLanguage language, String val);
	
	//! Storage
	ITranslationStorageProvider.Storage getStorage();

}
