/*
 * An immutable feature key kept as a read-only list of string segments. Trimming and appending
 * never change a key; they return a new one. Equality and hash code come from the segment list
 * alone, so a key equals any FeatureKey that reports the same segments, whatever its class.
 */
package com.e1c.langtool.collector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A feature key that holds its segments in a list.
 */
public final class SegmentFeatureKey
    implements FeatureKey
{
    public static final SegmentFeatureKey EMPTY = new SegmentFeatureKey(Collections.emptyList());

    private final List<String> segments;

    private SegmentFeatureKey(List<String> segments)
    {
        // The list is wrapped read-only. of() passes a list over a clone of the caller's array, so
        // later changes to that array do not reach the key. skipLast and skipFirst pass subList
        // views that share the parent's storage.
        this.segments = Collections.unmodifiableList(segments);
    }

    public static SegmentFeatureKey of(String... segments)
    {
        return new SegmentFeatureKey(Arrays.asList(segments.clone()));
    }

    @Override
    public int getSegmentCount()
    {
        return segments.size();
    }

    @Override
    public List<String> getSegments()
    {
        return segments;
    }

    @Override
    public boolean isEmpty()
    {
        return segments.isEmpty();
    }

    @Override
    public boolean startsWith(FeatureKey prefix)
    {
        // The count check runs first because subList would throw when the prefix is longer than
        // this key. For example, a.b.c starts with a.b and with the empty key, but not with
        // a.b.c.d.
        return prefix.getSegmentCount() <= segments.size()
            && segments.subList(0, prefix.getSegmentCount()).equals(prefix.getSegments());
    }

    @Override
    public FeatureKey skipLast(int n)
    {
        // Math.max clamps the end index at zero, so skipping 5 segments of a 3-segment key gives
        // an empty key rather than an exception.
        return new SegmentFeatureKey(segments.subList(0, Math.max(0, segments.size() - n)));
    }

    @Override
    public FeatureKey skipFirst(int n)
    {
        // Math.min clamps the start index, so skipFirst(5) on a.b.c gives an empty key.
        return new SegmentFeatureKey(segments.subList(Math.min(n, segments.size()), segments.size()));
    }

    @Override
    public FeatureKey append(String segment)
    {
        List<String> result = new ArrayList<>(segments);
        result.add(segment);
        return new SegmentFeatureKey(result);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Only the segments of the other key are compared, and hashCode uses the same list, so
        // both stay consistent for keys of this class.
        return obj instanceof FeatureKey && segments.equals(((FeatureKey)obj).getSegments());
    }

    @Override
    public int hashCode()
    {
        return segments.hashCode();
    }

    @Override
    public String toString()
    {
        return String.join(".", segments); //$NON-NLS-1$
    }
}
