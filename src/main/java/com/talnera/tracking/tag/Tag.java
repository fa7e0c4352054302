/*
 * Builds immutable-keyed tracking tags, each a map from TagKey to string, with an optional list of
 * values and an optional raw string. TagBuilder collects keys, a value list and a timestamp with
 * its precision, and the private constructor turns them into the tag's map. serialize writes
 * either the raw string or the map as {K:v,...}. equals and hashCode use only the raw string and
 * the map, so a weight set later does not change equality.
 */
package com.talnera.tracking.tag;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Tag {

	/**
	 * Key的set
	 */
	private Map<TagKey, String> tagMap = new HashMap<TagKey, String>();
	/**
	 * 用户衍生规则的value值列表
	 */
	private List<String> tagValue = null;

	/**
	 * raw tag 是原始签名直接输出 如果为空 则输出的是各个key组成的不重复的值
	 */
	private String strTag = null;
    /**
     * Only its getter and setter use this field; serialize, equals and hashCode ignore it.
     */
    protected String oriTagText = null;

	/**
	 * 在概率模型中的权重
	 */
	private float weight = 0;

	/**
	 * getValue 时value无值时返回这个空数组
	 */
	private final static String[] EMPTY_VALUES = new String[0];

	/**
	 * Copies the builder's state, so later changes to that builder do not reach this tag.
	 */
	private Tag(TagBuilder builder) {
		// A tag needs a non-empty X or a non-empty raw string: X "136" with no raw string passes,
		// and an empty map with raw string "abc" passes, while neither throws
		// IllegalArgumentException.
		if((builder.getMap().size()==0 || builder.getMap().get(TagKey.X) == null || builder
				.getMap().get(TagKey.X).length() == 0)
				&& (builder.getStrTag() == null || builder.getStrTag().length() == 0)){
			throw new IllegalArgumentException("value of " + TagKey.X + " is empty");
		} else {

				tagMap.putAll(builder.getMap());

				// 设置list
				if (builder.getList() != null && builder.getList().size() > 0) {
					// A non-empty builder list takes precedence and overwrites any V set through
					// set(), keeping V and tagValue in step.
					tagValue = new LinkedList<String>();
					tagValue.addAll(builder.getList());
					tagMap.put(TagKey.V, TagUtils.toValue(tagValue));
				} else {
					// 如果没有List 但map中包含Value 则从map中取
					String v = tagMap.get(TagKey.V);
					if (v != null) {
						// With no list, an existing V string is split back into tagValue, so
						// getValue works for both ways of setting values.
						tagValue = Arrays.asList(TagUtils.toValueArray(v));
					}
				}

				// 如果设置了timestamp
				if (builder.getTimestamp() != null) {
					String format = null;
					// Only levels 0, 1 and 2 pick a pattern; any other level leaves T unwritten.
					switch (builder.getTimeLevel()) {
						case 2: // 分钟
							format = "yyMMddHHmm";
							break;
						case 1: // 小时
							format = "yyMMddHH";
							break;
						case 0: // 天
							format = "yyMMdd";
							break;
						default:
							break;
					}
					if (format != null) {
						SimpleDateFormat sdf = new SimpleDateFormat(format);
						// Written after the map copy, so it replaces any T set directly;
						// SimpleDateFormat uses the default time zone, and minute level gives ten
						// digits (two each for year, month, day, hour and minute).
						tagMap.put(TagKey.T, sdf.format(new Date(builder.getTimestamp())));
					}
				}

				strTag = builder.getStrTag();

		}
	}

	public String get(TagKey key) {
		return tagMap.get(key);
	}

	public String getX() {
		return tagMap.get(TagKey.X);
	}

	public String getY() {
		return tagMap.get(TagKey.Y);
	}

	public String getZ() {
		return tagMap.get(TagKey.Z);
	}

	public String getH() {
		return tagMap.get(TagKey.H);
	}

	public String getT() {
		return tagMap.get(TagKey.T);
	}

	public String getV() {
		return tagMap.get(TagKey.V);
	}

	public String getO() {
		return tagMap.get(TagKey.O);
	}

	public String getC() {
		return tagMap.get(TagKey.C);
	}

	public String getP() {
		return tagMap.get(TagKey.P);
	}

	public String getM() {
		return tagMap.get(TagKey.M);
	}

	/**
	 * 返回Tag中Key组成的Set
	 */
	public Set<Map.Entry<TagKey, String>> getEntrySet() {
		// The set is a live view of the internal HashMap, so removing an entry through it changes
		// this tag.
		return tagMap.entrySet();
	}

	@Override
	public String toString() {
		return "Tag [tagMap=" + tagMap + ", tagValue=" + tagValue
				+ ", strTag=" + strTag + ", weight=" + weight
				+ "]";
	}

	/** set/get **/
	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	@Deprecated
	public String[] getValue() {
		if (tagValue == null || tagValue.size() == 0) {
			return EMPTY_VALUES;
		}
		return tagValue.toArray(EMPTY_VALUES);
	}

	/**
	 * 取出所有的Key 返回Key数组
	 */
	public TagKey[] getKeys() {
		// Order follows HashMap iteration, not TagKey declaration order.
		return tagMap.keySet().toArray(new TagKey[0]);
	}

	/**
	 * 序列化为{X:136,Y:95,Z:10}的形式
	 */
	public String serialize() {
		// A non-empty raw string is returned as it is, and the map is not written at all.
		if (isStringTag()) {
			return strTag;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		int i = 0;
		// Walking TagKey.values() fixes the output order whatever the HashMap order is, and null
		// values are skipped; X=136, Y=95, Z=10 gives "{X:136,Y:95,Z:10}".
		for (TagKey tk : TagKey.values()) {
			String value = tagMap.get(tk);
			if (value != null) {
				if (i != 0) {
					sb.append(TagConstants.SPLIT_TAG);
				}
				sb.append(tk);
				sb.append(TagConstants.SPLIT_KEY);
				sb.append(value);
				i++;
			}
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((strTag == null) ? 0 : strTag.hashCode());
		// weight, tagValue and oriTagText are left out, so TagDefinitionUtils can change weights
		// on tags already inside a Set; values still count through V in the map.
		result = prime * result + ((tagMap == null) ? 0 : tagMap.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Tag other = (Tag) obj;
		if (strTag == null) {
			if (other.strTag != null)
				return false;
		} else if (!strTag.equals(other.strTag))
			return false;
		if (tagMap == null) {
			if (other.tagMap != null)
				return false;
		} else if (!tagMap.equals(other.tagMap))
			return false;
		return true;
	}

	/**
	 * 如果设置了strTag,则认为是rawTag.isStringTag依据strTag是否为空
	 */
	@Deprecated
	public boolean isStringTag() {
		return strTag != null && strTag.length() > 0;
	}

	@Deprecated
	public String getStringTag() {
		return strTag;
	}

	public static TagBuilder newBuilder() {
		return new TagBuilder();
	}

	/**
	 * 用于创建Tag TagBuilder
	 * 
	 *
	 */
	public static class TagBuilder {
		private Map<TagKey, String> map = new HashMap<TagKey, String>();
		/**
		 * 标签值是个数组时用于临时保存,结束时由list生成tagMap.V
		 */
		private List<String> list = null;
		private Long timestamp = null;
		// 0:天 1:小时 2:分钟 默认:天
		private int timeLevel = 0;
		private String strTag = null;

		/** 创建 **/
		private TagBuilder() {
		}

		/** 最终生成一个Tag **/
		public Tag build() {
			return new Tag(this);
		}

		/**
		 * @deprecated 改名为buildXYZTemplate
		 * **/
		@Deprecated
		public Tag buildTemplate() {
			return buildXYZTemplate();
		}
		
		/**
		 * 生成一个只包含X,Y,Z的Tag(如果有的话)
		 * **/
		public Tag buildXYZTemplate() {
			// Null X, Y or Z values are stored as null entries, and an absent or empty X makes
			// build throw IllegalArgumentException.
			return Tag.newBuilder().
					set(TagKey.X, map.get(TagKey.X)).
					set(TagKey.Y, map.get(TagKey.Y)).
					set(TagKey.Z, map.get(TagKey.Z)).build();
		}
		
		/**
		 * 包括X,Y,Z,C,P,M,H
		 * **/
		public Tag buildTypeTemplate() {
			Tag.TagBuilder tb = Tag.newBuilder();
			// Only keys the builder holds are copied, so this one also throws if X is absent.
			for (TagKey k:TagKey.getTypeTagKey()) {
				if (map.containsKey(k)) {
					tb.set(k, map.get(k));
				}
			}
			return tb.build();
		}
		/**
		 * 取Map 仅内部使用
		 * **/
		protected Map<TagKey, String> getMap() {
			return map;
		}
		/**
		 * 取List 仅内部使用
		 * **/
		protected List<String> getList() {
			return list;
		}
		/**
		 * 取时间戳 仅在内部使用
		 * **/
		protected Long getTimestamp() {
			return timestamp;
		}
		/**
		 * 取raw tag string
		 * **/
		protected String getStrTag() {
			return strTag;
		}
		/**
		 * @return timeLevel 0:天 1:小时 2:分钟
		 * **/
		public int getTimeLevel() {
			return timeLevel;
		}
		/**
		 * 设置key value
		 * 对于value
		 * 	1.一般来说不包含","
		 * 	2.若包含",",则会被看作值列表,当键为V时生效,其他键会被当作一般字符逐字处理
		 * 		对于这种情况,请使用addToValue系列方法
		 *  
		 * **/
		public TagBuilder set(TagKey key, String value) {
			map.put(key, value);
			return this;
		}
		/**
		 * 设置value值,但各个值以","分割,相当于set(TagKey.V,v1,v2,v3)
		 * 任何list操作也会同时影响value值
		 * **/
		public TagBuilder setV(String value) {
			// Clearing first stops an earlier list from replacing this V at build time; a null
			// value leaves V removed.
			clearList();
			if (value != null) {
				map.put(TagKey.V, value);
			}
			return this;
		}
		/**
		 * 用于在构建TimeTag时设置时间
		 * 分钟
		 * **/
		public TagBuilder setMinute(Date date) {
			if (date != null) {
				timestamp = date.getTime();
				timeLevel = 2;
			}
			return this;
		}
		/**
		 * 分钟
		 * **/
		public TagBuilder setMinute(Timestamp timestamp) {
			if (timestamp != null) {
				this.timestamp = timestamp.getTime();
				timeLevel = 2;
			}
			return this;
		}
		/**
		 * 小时
		 * **/
		public TagBuilder setHour(Date date) {
			if (date != null) {
				timestamp = date.getTime();
				timeLevel = 1;
			}
			return this;
		}
		/**
		 * 小时
		 * **/
		public TagBuilder setHour(Timestamp timestamp) {
			if (timestamp != null) {
				this.timestamp = timestamp.getTime();
				timeLevel = 1;
			}
			return this;
		}
		/**
		 * 天
		 * **/
		public TagBuilder setDay(Date date) {
			if (date != null) {
				timestamp = date.getTime();
				timeLevel = 0;
			}
			return this;
		}
		/**
		 * 天
		 * **/
		public TagBuilder setDay(Timestamp timestamp) {
			if (timestamp != null) {
				this.timestamp = timestamp.getTime();
				timeLevel = 0;
			}
			return this;
		}
		/**
		 * 添加value到某个列表
		 * 适合当value自己包含","时使用
		 */
		@Deprecated
		public TagBuilder addToValue(String value) {
			// The list is created on first use and, if non-empty, becomes V at build.
			if (list == null) {
				list = new LinkedList<String>();
			}
			list.add(value);
			return this;
		}

		/**
		 * 添加value数组每个元素到某个列表 适合当value自己包含","时使用
		 */
		@Deprecated
		public TagBuilder addToValue(String[] value) {
			if (list == null) {
				list = new LinkedList<String>();
			}
			// A null array throws NullPointerException from Arrays.asList.
			list.addAll(Arrays.asList(value));
			return this;
		}

		/**
		 * 从列表中删除value
		 */
		public TagBuilder removeFromList(String value) {
			if (list != null) {
				// Removes only the first equal element, and does nothing if no list exists yet.
				list.remove(value);
			}
			return this;
		}

		/**
		 * 清除list以准备构建下一个value
		 */
		public TagBuilder clearList() {
			if (list != null) {
				list.clear();
			}
			// V is removed as well, so a cleared builder builds a tag without values unless V is
			// set again.
			map.remove(TagKey.V);
			return this;
		}

		/**
		 * 复制tag的内容
		 */
		public TagBuilder copyTag(Tag tag) {
			if (tag != null) {
				// Every key is copied, including V and T, but the raw string, weight and timestamp
				// level are not.
				for (TagKey key : tag.getKeys()) {
					set(key, tag.get(key));
				}
				// A non-empty value list replaces the builder's list, which then rebuilds V at
				// build; an empty one leaves any existing list as it is.
				String[] l = tag.getValue();
				if (l.length > 0) {
					list = new LinkedList<String>();
					for (String item : l) {
						list.add(item);
					}
				}
			}
			return this;
		}

	}

    public String getOriTagText() {
        return oriTagText;
    }

    public void setOriTagText(String oriTagText) {
        this.oriTagText = oriTagText;
    }
}
