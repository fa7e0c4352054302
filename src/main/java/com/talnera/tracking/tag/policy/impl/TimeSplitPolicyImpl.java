/*
 * Groups tags by every field except T and O, then sorts each group with the comparator if one was
 * given. The grouping key is a copy of the tag with T and O set to null, so grouping depends on
 * Tag's equals and hashCode, and tags that differ only in T or O share one list.
 */
package com.talnera.tracking.tag.policy.impl;

import com.talnera.tracking.tag.Tag;
import com.talnera.tracking.tag.TagKey;
import com.talnera.tracking.tag.policy.SplitPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeSplitPolicyImpl implements SplitPolicy {
    private Comparator<Tag> comparator;

    /**
     * Without a comparator, each group keeps its input order.
     */
    public TimeSplitPolicyImpl() {
    }

    public TimeSplitPolicyImpl(Comparator<Tag> comparator) {
        this.comparator = comparator;
    }

    @Override
    public Map<Tag, List<Tag>> split(Tag[] tags) {
        // A null or empty array, or one holding only null entries, yields an empty map.
        Map<Tag, List<Tag>> map = new HashMap<Tag, List<Tag>>();
        if (tags != null && tags.length > 0) {
            for (Tag tag : tags) {
                if (tag != null) {
                    Tag key = Tag.newBuilder()
                            .copyTag(tag)
                            .set(TagKey.T, null)
                            .set(TagKey.O,null)
                            .build();
                    List<Tag> list = map.get(key);
                    if (list == null) {
                        list = new ArrayList<>();
                        map.put(key, list);
                    }
                    list.add(tag);
                }
            }
        }

        if (comparator != null) {
            for (Map.Entry<Tag, List<Tag>> row : map.entrySet()) {
                if (row.getValue() != null && row.getValue().size() > 0) {
                    Collections.sort(row.getValue(),comparator);
                }
            }
        }
        return map;
    }
}
