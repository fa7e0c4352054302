/*
 * Matches a tag against a template as the value policy does, with a time check between the
 * type-key and V comparisons: if the template has a time, the tag's time must not be earlier than
 * it.
 */
package com.talnera.tracking.tag.policy.impl;

import com.talnera.tracking.tag.Tag;
import com.talnera.tracking.tag.TagKey;
import com.talnera.tracking.tag.policy.MatchPolicy;

public class ValueTimeMatchPolicyImpl implements MatchPolicy {
	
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
		
		String templateT = template.getT();
		String tagT = tag.getT();
		
		// A tag older than the template's time does not match
		if(templateT != null) {
			// compareTo orders the times lexicographically as strings; a tag without a time fails
			// whenever the template has one.
			if (tagT == null || tagT.compareTo(templateT) < 0) {
				return false;
			}
		}
		
		
		String templateValue = template.get(TagKey.V);
		String tagValue = tag.get(TagKey.V);
		
		if(templateValue == null)
			return true;
		
		if(templateValue.equals(tagValue))
			return true;
		return false;
	}
}
