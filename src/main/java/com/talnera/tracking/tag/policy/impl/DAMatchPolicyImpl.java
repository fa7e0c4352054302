/*
 * Matches only when both tags have X equal to "DA", and any other X pair never matches. V is then
 * compared position by position, where a template '?' accepts any character. A null template V
 * matches every DA tag.
 */
package com.talnera.tracking.tag.policy.impl;

import com.talnera.tracking.tag.Tag;
import com.talnera.tracking.tag.policy.MatchPolicy;

public class DAMatchPolicyImpl implements MatchPolicy {

    @Override
    public boolean match(Tag template, Tag data) {
        if (template == null || data == null) {
            return false;
        }

        if ("DA".equals(template.getX()) && "DA".equals(data.getX())){
            //比较V
            final String templateValue = template.getV();
            final String tagValue = data.getV();

            if (templateValue == null) {
                return true;
            } else if (tagValue == null) {
                return false;
            }
            if (compare(templateValue, tagValue)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    // 模板中的'?'匹配任意字符
    private boolean compare(String template, String value){
        // A value longer than the template fails at once. A shorter one is allowed because '?'
        // slots past the value's end pass, so template "A??" matches "A", "AB" and "ABC".
        if(value.length() > template.length()){
            return false;
        }
        for(int i = 0; i < template.length(); i ++){
            if(template.charAt(i) != '?'){
                if (i >= value.length()){
                    return false;
                }
                if(template.charAt(i) != value.charAt(i)){
                    return false;
                }
            }
        }
        return true;
    }
}
