/*
 * Looks tree rows up against a typed search text and can hide rows whose feature value already has
 * a translation. setSearchText turns the text into a regular expression and a case flag, and
 * select applies them to each row's label text. The translation check runs before any text test. A
 * container row stays visible when any descendant passes, which select finds by calling itself on
 * the children.
 */
package com.e1c.langtool.ui;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.ui.tree.IFeatureValueItem;
import com.e1c.langtool.ui.tree.ITreeItem;
import com.e1c.langtool.ui.tree.ITreeItemContainer;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.TreeColumn;

public class TextSearchFilter extends ViewerFilter {
	
	private String searchText = ""; //$NON-NLS-1$
	/**
	 * Matched against the whole label text. It is null when the search text gave no usable
	 * pattern; select then shows every row, so isValiedText never receives it as null.
	 */
	private String patternString;
	private StorageTranslationCache translationCache;
	private boolean checkFilledTranslation = false;
	/**
	 * True only when the search text has no upper-case letters, so that a lower-case query also
	 * finds mixed-case labels.
	 */
	private boolean checkIgnoreCase;
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		if (!(element instanceof ITreeItem)) {
			return true;
		}
		
		if (element instanceof IFeatureValueItem){
			FeatureValue value = ((IFeatureValueItem)element).getFeatureValue();
			if (checkFilledTranslation && translationCache != null  
					&& translationCache.hasTranslation(value)) {
				return false;
			}
		}
		
		if (StringUtils.isNullOrEmpty(searchText) || patternString == null) {
			return true;
		}
		
		// get column list
		TreeColumn[] columns = ((TreeViewer)viewer).getTree().getColumns();
		IBaseLabelProvider labelProvider = ((TreeViewer)viewer).getLabelProvider();
		
		if (labelProvider instanceof ITableLabelProvider) {
			// check every visible column
			for (int i = 0; i < columns.length; i++) {
				TreeColumn treeColumn = columns[i];
				// Zero-width columns are skipped, so text in a hidden column cannot keep a row
				// visible. The loop index is also the label provider's column index.
				if (treeColumn.getWidth() == 0) {
					continue;
				}
				
				String columnText = ((ITableLabelProvider)labelProvider).getColumnText(element, i);	
				if (isValiedText(columnText)) {
					return true;
				}
			}
		} else if (labelProvider instanceof ILabelProvider) {
			String columnText = ((ILabelProvider)labelProvider).getText(element);
			if (isValiedText(columnText)) {
				return true;
			}
		}
		
		// check children
		if (element instanceof ITreeItemContainer) {
			// Children pass through the same filter, so a child hidden for its filled translation
			// does not keep its parent visible.
			for (ITreeItem iTreeItem : ((ITreeItemContainer)element).getChildren()) {
				if (select(viewer, element, iTreeItem)){
					return true;
				}
			}
		}

		return false;
	}
	
	public boolean isCheckFilledTranslation() {
		return checkFilledTranslation;
	}

	public void setCheckFilledTranslation(boolean checkFilledTranslation) {
		this.checkFilledTranslation = checkFilledTranslation;
	}
	
	//! Get translation cache used to filter obtained translation values
	public StorageTranslationCache getTranslationCache() {
		return translationCache;
	}
	
	//! Set translation cache in order to filter obtained translation values
	public void setTranslationCache(StorageTranslationCache translationCache) {
		this.translationCache = translationCache;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
		patternString = null;
		
		// try reg exp only for special symbols
		boolean isRegex = false;
		checkIgnoreCase = false;
		try {
			Pattern.compile(searchText);
			// The whole string must match \W, so only a single non-word character such as "." is
			// used as its own pattern; any longer text is wrapped below.
			if (searchText.matches("\\W")) { //$NON-NLS-1$
				isRegex = true;
				patternString = searchText;
			}
		}
		catch (PatternSyntaxException e) {
			isRegex = false;
		}
		
		if (isRegex == false) {
			try {
				patternString = ".*" + searchText + ".*"; //$NON-NLS-1$ //$NON-NLS-2$
				Pattern.compile(patternString);
				// Example: "abc" gives ".*abc.*" and a true flag, so "xABCy" fails the regex but
				// passes the lower-case contains test in isValiedText; "Abc" leaves the flag
				// false.
				checkIgnoreCase = searchText.equals(searchText.toLowerCase());
			}
			catch (PatternSyntaxException e) {
				patternString = null;
			}
		}
	}
	
	private boolean isValiedText(String text) {
		if (!StringUtils.isNotEmpty(text)){
			return false;
		}
		if (text.matches(patternString)) {
			return true;
		}
		
		// The literal contains tests find what the regex misses, such as text across line breaks,
		// which ".*" does not cross, or a query whose special characters the regex reads as
		// operators.
		if (checkIgnoreCase && text.toLowerCase().contains(searchText)) {
			return true;
		}
		
		if (text.contains(searchText)) {
			return true;
		}

		return false;
	}

}
