/*
 * Packs tags that share a type template into one tag with several values, and unpacks them again.
 * compress groups tags with TypeSplitPolicyImpl, sorts each group with TimeWeightComparator, and
 * folds up to ten tags into one whose values join V, W and T with a token; W and T are set to the
 * group's largest. decompress splits each value back into its own tag and gathers the results in a
 * HashSet, so equal tags merge and order is lost.
 */
package com.talnera.tracking.tag.policy.impl;

import com.talnera.tracking.tag.Tag;
import com.talnera.tracking.tag.TagKey;
import com.talnera.tracking.tag.comparators.TimeWeightComparator;
import com.talnera.tracking.tag.policy.CompressPolicy;
import com.talnera.tracking.tag.policy.SplitPolicy;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 默认的压缩算法
 */
public class DefaultCompressPolicyImpl implements CompressPolicy {

    /**
     * Token that the two-argument compress passes to the three-argument form.
     */
    private static final String VALUE_SPLIT = "_";
    /**
     * Reads V, W and T at the last two "|-|" or "_" tokens, so decompress reads values packed with
     * the default "_" token or with "|-|", and a V holding "_" stays whole.
     */
    private static final Pattern PATTERN_V_SPLIT = Pattern.compile("(.*)(?:\\|-\\||_)(.*)(?:\\|-\\||_)(.*)");
    /**
     * Caps the values packed into one tag. A larger group keeps only the last ten tags in sorted
     * order, so with 13 tags the first three are dropped.
     */
    private static final int MAX_VALUE_LENGTH = 10;

    @Override
    public Tag[] compress(String splitToken, Tag[] tags, TagKey... compressKeys) {
        // Zero or one tag needs no packing, so the same array, or null, is returned.
        if (tags == null || tags.length <= 1) {
            return tags;
        }
        List<Tag> list = new LinkedList<Tag>();
        List<TagKey> keyList = Arrays.asList(compressKeys);
        SplitPolicy splitPolicy = new TypeSplitPolicyImpl(new TimeWeightComparator());
        Map<Tag, List<Tag>> map = splitPolicy.split(tags);
        for (Map.Entry<Tag, List<Tag>> row : map.entrySet()) {
            List<Tag> right = row.getValue();
            if (right != null && right.size() > 0) {
                // A lone tag in its group is kept as is, and its V is not joined to W or T.
                if (right.size() == 1) {
                    list.add(right.get(0));
                } else {
                    List<Tag> newRight = right;
                    if (right.size() > MAX_VALUE_LENGTH) {
                        newRight = right.subList(right.size() - MAX_VALUE_LENGTH, right.size());
                    }
                    // The packed tag starts as a copy of the first kept tag. clearList runs before
                    // values are added, and W and T are blanked so that only the group maxima set
                    // below remain.
                    Tag.TagBuilder tb = Tag.newBuilder()
                            .copyTag(newRight.get(0))
                            .clearList()
                            .set(TagKey.W, null)
                            .set(TagKey.T, null);
                    String weight = null;
                    String time = null;
                    for (int i = 0; i < newRight.size(); i++) {
                        tb.addToValue(assembleValue(splitToken, newRight.get(i), keyList));
                        // W and T keep the largest value by String.compareTo across the kept tags,
                        // skipping nulls; for example, times "1610171054" and "1610171055" give
                        // "1610171055".
                        weight = compare(weight, newRight.get(i).get(TagKey.W));
                        time = compare(time, newRight.get(i).get(TagKey.T));
                    }
                    if (weight != null && weight.length() > 0) {
                        tb.set(TagKey.W, weight);
                    }
                    if (time != null && time.length() > 0) {
                        tb.set(TagKey.T, time);
                    }
                    list.add(tb.build());
                }
            }
        }
        // Group order follows HashMap iteration, so output order is not tied to input order.
        return list.toArray(new Tag[0]);
    }

    /**
     * Joins V, W and T with splitToken: with keys W and T, token "_", V "SE", W "3" and T
     * "1610171054" give "SE_3_1610171054". Both tokens are written whenever any key is given, so
     * keys holding only T give "SE__1610171054", and no keys give the plain V.
     */
    private String assembleValue(String splitToken, Tag tag, List<TagKey> keyList) {
        String oldValue = tag.get(TagKey.V);
        if (oldValue == null) {
            return null;
        }
        // A V containing "[" raises IllegalArgumentException, which ends the whole compress call.
        if (oldValue.contains("[")) {
            throw new IllegalArgumentException("Value is an array" + oldValue + "  " + tag.toString());
        }
        StringBuffer sb = new StringBuffer();
        sb.append(oldValue);
        if (keyList.size() > 0) {
            sb.append(splitToken);
            if (keyList.contains(TagKey.W)) {
                String weight = tag.get(TagKey.W);
                if (weight != null) {
                    sb.append(weight);
                }
            }
            sb.append(splitToken);
            if (keyList.contains(TagKey.T)) {
                String time = tag.get(TagKey.T);
                if (time != null) {
                    sb.append(time);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the larger of two strings by compareTo, treating null as absent; two nulls give
     * null.
     */
    private String compare(String oldValue, String newValue) {
        if (oldValue == null) {
            if (newValue == null) {
                return null;
            } else {
                return newValue;
            }
        } else {
            if (newValue == null) {
                return oldValue;
            } else {
                if (oldValue.compareTo(newValue) < 0) {
                    return newValue;
                } else {
                    return oldValue;
                }
            }
        }
    }

    /**
     * Splits a packed value into V, W and T; a value without two tokens is returned whole as V.
     */
    private String[] splitValue(String value) {
        // The first group is greedy, so only the last two tokens split the value: "A_B_3_161"
        // gives V "A_B", W "3" and T "161".
        Matcher m = PATTERN_V_SPLIT.matcher(value);
        return m.matches() ? new String[] { m.group(1), m.group(2), m.group(3) } : new String[] { value };
    }

    /**
     * A null input returns null here, while the single-tag form returns an empty set.
     */
    public Set<Tag> decompress(Iterable<Tag> tags) {
        if (tags == null) {
            return null;
        }
        Set<Tag> set = new HashSet<Tag>();
        for (Tag tag : tags) {
            decompress(tag, set);
        }
        return set;
    }

    /**
     * Adds one tag per value of the given tag to set; a tag with no values is added unchanged.
     */
    protected void decompress(Tag tag, Set<Tag> set){
        if (tag == null) {
            return;
        }
        String[] values = tag.getValue();
        if (values != null && values.length != 0) {
            for (String value : values) {
                if (value != null) {
                    String[] array = splitValue(value);
                    Tag.TagBuilder tb = Tag.newBuilder().copyTag(tag);
                    tb.clearList().addToValue(array[0]);
                    // An empty W or T part, as in "SE__161", leaves that key unset rather than
                    // empty.
                    if (array.length >= 2 && array[1].length() > 0) {
                        tb.set(TagKey.W, array[1]);
                    }
                    if (array.length >= 3 && array[2].length() > 0) {
                        tb.set(TagKey.T, array[2]);
                    }
                    Tag t = tb.build();
                    // With a single value the original tag text is kept; with several values, each
                    // result gets its own serialized text.
                    if(values.length == 1){
                        t.setOriTagText(tag.getOriTagText());
                    }
                    else {
                        t.setOriTagText(t.serialize());
                    }
                    set.add(t);
                } else {
                    Tag t = Tag.newBuilder().copyTag(tag)
                            .clearList()
                            .addToValue(value)
                            .build();
                    if(values.length == 1){
                        t.setOriTagText(tag.getOriTagText());
                    }
                    else {
                        t.setOriTagText(t.serialize());
                    }
                    set.add(t);
                }

            }
        } else {
            set.add(tag);
        }
    }

    @Override
    public Tag[] decompress(Tag[] tags) {
        // A null or empty array is returned as given.
        if (tags == null || tags.length == 0) {
            return tags;
        }
        Set<Tag> set = new HashSet<Tag>();
        for (Tag tag : tags) {
            decompress(tag, set);
        }
        return set.toArray(new Tag[0]);
    }

    public Set<Tag> decompress(Tag tag) {
        if (tag == null) {
            return Collections.emptySet();
        }
        Set<Tag> set = new HashSet<Tag>();
        decompress(tag, set);
        return set;
    }

    @Override
    public Tag[] compress(Tag[] tags, TagKey... compressKeys) {
        return compress(VALUE_SPLIT, tags, compressKeys);
    }

}
