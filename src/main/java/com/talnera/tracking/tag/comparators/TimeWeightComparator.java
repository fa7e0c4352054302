package com.talnera.tracking.tag.comparators;

import com.talnera.tracking.tag.Tag;
import com.talnera.tracking.tag.TagKey;

import java.util.Comparator;

/**
 * Orders tags as TimeComparator does, then by W ascending, compared as text, where T is equal; a
 * tag with no W comes first.
 */
public class TimeWeightComparator extends TimeComparator {
    @Override
    public int compare(Tag o1, Tag o2) {
        int result = super.compare(o1, o2);
        if (result != 0) {
            return result;
        }
        // W is also compared as text, so "10" sorts before "9". Among tags with equal T, the one
        // with the highest W comes last.
        return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(o1.get(TagKey.W), o2.get(TagKey.W));
    }
}
