package com.talnera.tracking.tag.comparators;

import com.talnera.tracking.tag.Tag;

import java.util.Comparator;

/**
 * Orders tags by T ascending, compared as text, so the most recent tag comes last; a tag with no T
 * comes before any tag that has one.
 */
public class TimeComparator implements Comparator<Tag> {
    @Override
    public int compare(Tag o1, Tag o2) {
        // T is compared as text, so "9" sorts after "10". Time order holds only while every T has
        // the same length.
        return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(o1.getT(), o2.getT());
    }
}
