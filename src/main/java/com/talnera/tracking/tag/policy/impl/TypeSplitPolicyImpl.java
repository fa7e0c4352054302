/*
 * Groups tags by the type template built from each tag with buildTypeTemplate, then sorts each
 * group with the comparator if one was given. Tags whose templates are equal under Tag's equals
 * and hashCode share one list. Null entries are skipped, and a null or empty array yields an empty
 * map.
 */
package com.talnera.tracking.tag.policy.impl;

import com.talnera.tracking.tag.Tag;
import com.talnera.tracking.tag.policy.SplitPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeSplitPolicyImpl implements SplitPolicy {
    private Comparator<Tag> comparator;

    public TypeSplitPolicyImpl() {
    }

    public TypeSplitPolicyImpl(Comparator<Tag> comparator) {
        this.comparator = comparator;
    }

    @Override
    public Map<Tag, List<Tag>> split(Tag[] tags) {
        Map<Tag, List<Tag>> map = new HashMap<Tag, List<Tag>>();
        if (tags != null && tags.length > 0) {
            for (Tag tag : tags) {
                if (tag != null) {
                    Tag key = Tag.newBuilder().copyTag(tag).buildTypeTemplate();
                    List<Tag> list = map.get(key);
                    if (list == null) {
                        list = new ArrayList<>();
                        map.put(key, list);
                    }
                    list.add(tag);
                }
            }
        }
        // Without a comparator, each list keeps the order in which its tags appeared in the input.
        if (comparator != null) {
            for (Map.Entry<Tag, List<Tag>> row : map.entrySet()) {
                if (row.getValue() != null && row.getValue().size() > 0) {
                    Collections.sort(row.getValue(), comparator);
                }
            }
        }

        return map;
    }
}
