package com.e1c.langtool.collector;

import java.util.List;

/**
 * An immutable key of a feature made of segments; its string form joins them with dots.
 */
public interface FeatureKey
{
    int getSegmentCount();

    List<String> getSegments();

    boolean isEmpty();

    boolean startsWith(FeatureKey prefix);

    /**
     * The key without its last n segments.
     */
    FeatureKey skipLast(int n);

    /**
     * The key without its first n segments.
     */
    FeatureKey skipFirst(int n);

    FeatureKey append(String segment);
}
