/*
 * Matches a data tag against a template in two stages. First, each type key that the template sets
 * must hold the same value in the data. Then the data's V must start with the template's V. A key
 * or V that the template leaves null acts as a wildcard. The main method is a timing loop over
 * sample tags.
 */
package com.talnera.tracking.tag.policy.impl;

import com.talnera.tracking.tag.Tag;
import com.talnera.tracking.tag.TagKey;
import com.talnera.tracking.tag.TagUtils;
import com.talnera.tracking.tag.policy.MatchPolicy;

/**
 * 类型字段一致，且数据的V以模板的V为前缀时匹配
 */
public class AlignLeftValueMatchPolicyImpl implements MatchPolicy {

    @Override
    public boolean match(Tag template, Tag data) {
        if (template == null || data == null) {
            return false;
        }

        //逐个比较类型字段
        for (TagKey k : TagKey.getTypeTagKey()) {
            // A key the template leaves null is skipped, so a template with only X set matches any
            // data tag with that X.
            final String templateValue = template.get(k);
            if (templateValue != null && !templateValue.equals(data.get(k))) {
                return false;
            }
        }

        //比较V
        final String templateValue = template.get(TagKey.V);
        final String tagValue = data.get(TagKey.V);

        if (templateValue == null) {
            return true;
        } else if (tagValue == null) {
            return false;
        } else if (tagValue.startsWith(templateValue)) {
            return true;
        } else {
            return false;
        }
    }

    public static void main(String[] args) {
        AlignLeftValueMatchPolicyImpl matcher = new AlignLeftValueMatchPolicyImpl();

        String templateStr = "{X:BR,C:2299,O:1}";
        String tagStr = "{X:BR,Y:SE,C:2299,O:4,T:1610171054},{X:BR,C:2299,O:6,T:1610171055},{X:BR,Y:VS,C:2299,O:2,T:1609291519}";
        Tag[] templateTags = TagUtils.deserialize(templateStr);
        Tag[] tagTags = TagUtils.deserialize(tagStr);
        // Runs 15 rounds of one million passes over every template and tag pair, printing each
        // round's elapsed nanoseconds; the match results are discarded.
        for(int round = 0; round < 15 ; round++) {
            long st = System.nanoTime();
            for (int i = 0; i < 1000000; i++) {
                for(Tag template:templateTags) {
                    for(Tag tag:tagTags) {
                        matcher.match(template,tag);
                    }
                }

            }
            long et = System.nanoTime();
            System.out.println(et-st);

        }
    }
}
