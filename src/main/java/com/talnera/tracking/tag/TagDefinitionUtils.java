package com.talnera.tracking.tag;

import java.util.Map;
import java.util.Set;

public class TagDefinitionUtils {
	
	private static final String KEY_TEMPLATE_X_Y = "%s_%s";
	
	private TagDefinitionUtils() {
		//Just ensure always in a static class
	}
	/**
	 * 设置tag的权重
	 * @param tags
	 * 				tag集合
	 * @param tagWeight
	 * 				权重参数,key为X_Y或X=>Value
	 * **/
	public static void setTagWeight(Set<Tag> tags,
			Map<String,Float> tagWeight) {
		// Empty or null input leaves every weight unchanged, and tags with no matching key keep
		// their current weight.
		if (tags == null || tags.size() <= 0 || tagWeight == null || tagWeight.size() <= 0) {
			return ;
		}
		//key of tagWeight is as "X_Y" OR "X"
		for (Tag tag:tags) {
			if (tag != null) {
				// A missing Y formats as "null", so a lookup like "136_null" is tried before
				// falling back to X alone.
				Float w = tagWeight.get(String.format(KEY_TEMPLATE_X_Y, tag.getX(),tag.getY()));
				if (w != null) {
					tag.setWeight(w);
				} else {
					w = tagWeight.get(tag.getX());
					if (w != null) {
						tag.setWeight(w);
					}
				}
			}
		}
	}
}
