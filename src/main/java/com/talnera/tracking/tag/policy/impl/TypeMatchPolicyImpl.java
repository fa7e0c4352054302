/*
 * Matches when every chosen key that the template sets equals the data's value for that key; keys
 * the template leaves null act as wildcards.
 */
package com.talnera.tracking.tag.policy.impl;

import com.talnera.tracking.tag.Tag;
import com.talnera.tracking.tag.TagKey;
import com.talnera.tracking.tag.policy.MatchPolicy;

public class TypeMatchPolicyImpl implements MatchPolicy {

    private TagKey[] keys = null;

    public TypeMatchPolicyImpl() {
        keys = TagKey.getTypeTagKey();
    }

    /**
     * Passing no keys makes every pair of non-null tags match, since the loop has nothing to
     * check.
     */
    public TypeMatchPolicyImpl(TagKey... keys) {
        this.keys = keys;
    }

    @Override
    public boolean match(Tag template, Tag data) {
        if (template == null || data == null) {
            return false;
        }

        //逐个比较指定的字段
        for (TagKey k : keys) {
            final String templateValue = template.get(k);
            if (templateValue != null && !templateValue.equals(data.get(k))) {
                return false;
            }
        }
        return true;
    }
}
