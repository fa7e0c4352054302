/*
 * Collapses tags that differ only in T and O into one tag each. TimeSplitPolicyImpl groups them,
 * TimeComparator sorts each group, and the last tag of every group is kept. Arrays of zero or one
 * tag are returned unchanged, null entries are dropped, and output order follows HashMap
 * iteration.
 */
package com.talnera.tracking.tag.policy.impl;

import com.talnera.tracking.tag.Tag;
import com.talnera.tracking.tag.comparators.TimeComparator;
import com.talnera.tracking.tag.policy.MergePolicy;
import com.talnera.tracking.tag.policy.SplitPolicy;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LRUMergePolicyImpl implements MergePolicy {
    @Override
    public Tag[] merge(Tag[] tags) {
        if (tags == null || tags.length <= 1) {
            return tags;
        }
        List<Tag> list = new LinkedList<Tag>();
        SplitPolicy splitPolicy = new TimeSplitPolicyImpl(new TimeComparator());
        Map<Tag, List<Tag>> map = splitPolicy.split(tags);
        if (map.size() > 0) {
            for (Map.Entry<Tag, List<Tag>> row : map.entrySet()) {
                if (row.getValue() != null && row.getValue().size() > 0) {
                    list.add(row.getValue().get(row.getValue().size() - 1));
                }
            }
        }
        return list.toArray(new Tag[0]);
    }
}
