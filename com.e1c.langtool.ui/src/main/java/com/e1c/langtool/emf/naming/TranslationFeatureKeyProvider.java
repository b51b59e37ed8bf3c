/*
 * Builds a feature key by walking from the object up its containment chain. Each level's name is
 * added to the front, so the root comes first and the feature name comes last.
 */
package com.e1c.langtool.emf.naming;

import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.SegmentFeatureKey;

import java.util.LinkedList;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.ENamedElement;

/**
 * Names an object by its name, or by its containing feature and index when it has none.
 */
public class TranslationFeatureKeyProvider
    implements ITranslationFeatureKeyProvider
{
    @Override
    public FeatureKey getFeatureKey(EObject object, String featureName)
    {
        LinkedList<String> segments = new LinkedList<>();
        segments.add(featureName);
        for (EObject current = object; current != null; current = current.eContainer())
        {
            // An ENamedElement whose name is null falls through to the fallback below, just like
            // an unnamed object.
            String name = current instanceof ENamedElement ? ((ENamedElement)current).getName() : null;
            if (name == null)
            {
                // A root without a containing feature is named by its EClass. A contained object
                // is named by its containing feature plus its index among all of the container's
                // contents. For example, feature "title" of an unnamed object at index 2 under
                // feature "items" of a root named "Catalog" gives Catalog.items2.title.
                name = current.eContainingFeature() == null ? current.eClass().getName()
                    : current.eContainingFeature().getName() + current.eContainer().eContents().indexOf(current);
            }
            segments.addFirst(name);
        }
        return SegmentFeatureKey.of(segments.toArray(new String[0]));
    }
}
