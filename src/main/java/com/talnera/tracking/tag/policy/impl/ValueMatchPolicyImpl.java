/*
 * Decides whether a tag matches a template: each type key the template sets must equal the tag's
 * value for that key, and the V values must be equal unless the template leaves V null.
 */
package com.talnera.tracking.tag.policy.impl;

import com.talnera.tracking.tag.Tag;
import com.talnera.tracking.tag.TagKey;
import com.talnera.tracking.tag.policy.MatchPolicy;

public class ValueMatchPolicyImpl implements MatchPolicy {
	
	@Override
	public boolean match(final Tag template, final Tag tag) {
		
		if(template == null || tag == null)
			return false;
		
		for(TagKey k : TagKey.getTypeTagKey()){
			
			String templateValue = template.get(k);
			if(templateValue != null && !templateValue.equals(tag.get(k))){
				return false;
			}
		}
		
		String templateValue = template.get(TagKey.V);
		String tagValue = tag.get(TagKey.V);
		
		// A null template V acts as a wildcard, so any tag V, even null, matches.
		if(templateValue == null)
			return true;
		
		if(templateValue.equals(tagValue))
			return true;
		return false;
	}
}
