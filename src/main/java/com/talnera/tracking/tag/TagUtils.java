package com.talnera.tracking.tag;

import com.talnera.tracking.tag.policy.MatchPolicy;
import com.talnera.tracking.tag.policy.MergePolicy;
import com.talnera.tracking.tag.policy.SplitPolicy;
import com.talnera.tracking.tag.policy.impl.DefaultCompressPolicyImpl;
import com.talnera.tracking.tag.policy.impl.TypeMatchPolicyImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Tag Utils
 *
 */
public class TagUtils {
  // eg. {X:FI,1:OBTAIN,...,5:33}
  private static final Pattern TAG_SPLIT = Pattern.compile("\\{.*?\\}");

  // eg. {X:FI,V:[data1,data2]}
  private static final Pattern TAG_ARRAY_VALUE = Pattern
      .compile("V\\:\\[.*?\\]");

  // Single-character key-value
  // eg. {X:FI,V:2}
  private static final Pattern TAG_KV_SPLIT = Pattern
      .compile("[A-Za-z]\\:.*?[,|!}]");

  // splits an array value on ',' or '!'
  private static final Pattern VALUE_SPLIT = Pattern.compile(",|!");

  private static final int DA_ATTR_NUMBER = 6;

  protected static String toValue(String[] array) {
    if (array == null || array.length == 0) {
      return null;
    } else {
      // Null elements become empty strings, so {null,"x"} gives ",x".
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < array.length; i++) {
        sb.append(array[i] == null ? "" : array[i]);
        if (i != array.length - 1) {
          sb.append(",");
        }
      }
      return sb.toString();
    }
  }

  protected static String toValue(List<String> list) {
    if (list == null || list.size() == 0) {
      return null;
    } else if (list.size() == 1) {
      return list.get(0) == null ? "" : list.get(0);
    } else {
      StringBuffer sb = new StringBuffer();
      sb.append("[");
      for (int i = 0; i < list.size(); i++) {
        if (i != 0) {
          sb.append(",");
        }
        sb.append(list.get(i) == null ? "" : list.get(i));
      }
      sb.append("]");
      return sb.toString();
    }
  }

  protected static String[] toValueArray(String value) {
    if (value == null) {
      return null;
    }
    // Only a bracketed value is split; a lone value, even one holding commas, stays as a single
    // element.
    if (value.startsWith("[") && value.endsWith("]")) {
      return VALUE_SPLIT.split(
          value.substring(1, value.length() - 1),
          -1);
    }
    return new String[] { value };
  }

  /**
   * serialize Tag，only for one Tag.
   *
   * @param tag
   * @return Serialize result
   */
  public static String serialize(Tag tag) {
    if (tag == null) {
      return null;
    }
    return tag.serialize();
  }

  /**
   * serialize Tag，split by ","
   *
   * @param tags
   * @return Serialize result
   */
  public static String serialize(Tag[] tags) {
    return serialize(tags, ",");
  }

  /**
   * serialize Tag
   *
   * @param tags
   * @param split
   * @return Serialize result
   */
  public static String serialize(Tag[] tags, String split) {
    if (tags == null || tags.length == 0 || split == null
        || split.length() == 0) {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    int i = 0;
    for (Tag tag : tags) {
      if (tag == null) {
        continue;
      }
      // The counter counts only tags that were written, so skipped null tags leave no doubled
      // separator.
      if (i != 0) {
        sb.append(split);
      }
      sb.append(tag.serialize());
      i++;
    }
    return sb.toString();
  }

  /**
   * Fetch the original string, split by the given separator
   *
   * @param tags
   * @param split
   * @return
   */
  public static String getArrayTagOriText(Tag[] tags, String split) {
    if (tags == null || tags.length == 0 || split == null
        || split.length() == 0) {
      return null;
    } else if (tags.length == 1) {
      return tags[0] == null ? "" : tags[0].getOriTagText();
    }

    StringBuffer sb = new StringBuffer();
    int i = 0;
    for (Tag tag : tags) {
      if (tag == null) {
        continue;
      }
      if (i != 0) {
        sb.append(split);
      }
      sb.append(tag.getOriTagText());
      i++;
    }
    return sb.toString();

  }

  /**
   * Fetch the original string, split by ","
   *
   * @param tags
   * @return
   */
  public static String getArrayTagOriText(Tag[] tags) {
    return getArrayTagOriText(tags, ",");
  }

  /**
   * Deserialize Tag string to Tags list
   *
   * @param str
   * @return Deserialize result
   */
  public static List<Tag> deserialize2list(String str) {
    // Unlike deserialize2map, null or empty input gives null here, not an empty collection.
    if (str == null || str.isEmpty())
      return null;
    List<Tag> tags = new LinkedList<Tag>();
    Matcher m = TAG_SPLIT.matcher(str);
    // The lazy pattern takes each "{...}" up to its first closing brace; text between groups is
    // ignored, and a tag cannot contain a nested '}'.
    while (m.find()) {
      String g = m.group();
      if (g.trim().length() == 0) {
        continue;
      }
      Tag tag = deserializeTag(g);
      if (tag == null) {
        continue;
      }
      tags.add(tag);
    }
    return tags;
  }

  /**
   * Deserialize Tag string to Tag Array
   *
   * @param str
   * @return Deserialize result
   */
  public static Tag[] deserialize(String str) {
    List<Tag> list = deserialize2list(str);
    if (list == null) {
      return null;
    }
    return list.toArray(new Tag[list.size()]);
  }

  /**
   * Deserialize Tag string, and cluster according to the X attribute and the C
   * attribute.<br>
   * key = "X_XXX" or "X_XXX@C_CCC"<br>
   * value = Tag List (decompressed)<br>
   *
   * @param str
   * @return Cluster result
   */
  public static Map<String, List<Tag>> deserialize2map(String str) {
    if (str == null || str.isEmpty()) {
      // The returned empty map is immutable, so callers must not add to it.
      return Collections.emptyMap();
    }
    Map<String, List<Tag>> ret = new HashMap<String, List<Tag>>();

    Matcher m = TAG_SPLIT.matcher(str);
    while (m.find()) {
      String g = m.group();
      if (g.trim().length() == 0) {
        continue;
      }
      Tag tagO = deserializeTag(g);
      if (tagO == null) {
        continue;
      }
      // Each decompressed tag goes under its X key and, when C is non-empty, also under "X@C", so
      // one tag can sit in two lists.
      Set<Tag> set = new DefaultCompressPolicyImpl().decompress(tagO);
      for (Tag tag : set) {
        String x = tag.getX();
        String c = tag.getC();

        List<Tag> lx = ret.get(x);
        if (lx == null) {
          lx = new ArrayList<Tag>();
          ret.put(x, lx);
        }
        lx.add(tag);

        if (c != null && !c.isEmpty()) {
          String xc = x + "@" + c;
          List<Tag> lxc = ret.get(xc);
          if (lxc == null) {
            lxc = new ArrayList<Tag>();
            ret.put(xc, lxc);
          }
          lxc.add(tag);
        }

      }
    }

    return ret;
  }

  /**
   * Deserialize
   *
   * @param str
   * @return Deserialize result
   * @deprecated Please use
   *             deserializeSplitValue(String str, boolean clearT).
   */
  @Deprecated
  public static Tag[] deserializeSplitValue(String str) {
    return deserializeSplitValue(str, true);
  }

  /**
   * Deserialize，if the tag contains an array value, it will be split into a
   * separate tag.
   *
   * @param str
   * @param clearT
   *          true: the T attribute of each split element tag is emptied.
   *          false: each split element tag keeps the original T attribute.
   * @return
   */
  public static Tag[] deserializeSplitValue(String str, boolean clearT) {
    List<Tag> list = new ArrayList<Tag>();
    Tag[] tags = deserialize(str);
    // An empty array is returned here, not null, even when deserialize returns null.
    if (tags == null || tags.length <= 0) {
      return list.toArray(new Tag[0]);
    }
    for (Tag tag : tags) {
      String[] values = tag.getValue();
      // A tag without values is kept as it is; otherwise each value becomes its own tag, carrying
      // the other attributes with the value list cleared first.
      if (values == null || values.length <= 0) {
        list.add(tag);
      } else {
        for (String v : values) {
          Tag.TagBuilder tb = Tag.newBuilder()
              .copyTag(tag).clearList()
              .addToValue(v);
          if (clearT) {
            // The T attribute is removed only on the split copies, never on value-less tags passed
            // through above.
            tb.set(TagKey.T, null);
          }
          list.add(tb.build());
        }
      }
    }

    return list.toArray(new Tag[0]);
  }

  /**
   * Deserialize Tag single string
   *
   * @param tagStr
   * @return Deserialize result
   */
  protected static Tag deserializeTag(String tagStr) {
    Tag tag = null;
    if (tagStr != null && tagStr.length() > 0) {
      Tag.TagBuilder tb = Tag.newBuilder();

      Matcher m = TAG_ARRAY_VALUE.matcher(tagStr);
      // Array values are gathered first because the key-value pattern stops at the first comma and
      // would cut "V:[a,b]" into "V:[a,"; such items are skipped below by the "[" check.
      while (m.find()) {
        // substring(2) drops "V:" and leaves "[...]", which toValueArray needs so that it can see
        // the brackets and split on ',' or '!'.
        tb.addToValue(toValueArray(m.group().substring(2)));
      }

      Matcher mkv = TAG_KV_SPLIT.matcher(tagStr);
      while (mkv.find()) {
        String item = mkv.group();
        if (item.contains("[")) {
          continue;
        }
        String k = item.substring(0, 1);
        // The item ends with its terminator (',', '|', '!' or '}'), which is cut off; e.g. "W:3,"
        // gives key "W" and value "3". An empty value keeps the key unset.
        String v = item.substring(2, item.length() - 1);
        TagKey tk = TagKey.parse(k);
        if (tk == null) {
          continue;
        }
        if (v.length() <= 0) {
          continue;
        }

        tb.set(tk, v);
      }
      tag = tb.build();
      // The raw matched text, braces included, is kept for getArrayTagOriText.
      tag.oriTagText = tagStr;
    }
    return tag;
  }

  /**
   * Is the TagStr valid KV tag string?
   *
   * @param tag
   * @return true/false
   */
  public static boolean isValidKVTag(String tag) {
    // This only checks the "{X:" prefix and does not parse the rest.
    return tag != null && tag.length() > 0 && tag.startsWith("{X:");
  }

  /**
   * tag starts with “FI”
   *
   * @param tag
   * @return true/false
   */
  public static boolean isFITag(String tag) {
    return tag != null && tag.length() > 0
        && (tag.startsWith("FI_") || tag.startsWith("FIC_") || tag
            .startsWith("{X:FI"));
  }

  /**
   * Tag starts with “FI”
   *
   * @param tag
   * @return true/false
   */
  public static boolean isFITag(Tag tag) {
    return tag != null && "FI".equals(tag.getX());
  }

  /**
   * Tag starts with “FU”
   *
   * @param tag
   * @return true/false
   */
  public static boolean isFUTag(String tag) {
    return tag != null && tag.length() > 0
        && (tag.startsWith("FU_") || tag.startsWith("{X:FU"));
  }

  /**
   * Tag starts with “FU”
   *
   * @param tag
   * @return true/false
   */
  public static boolean isFUTag(Tag tag) {
    return tag != null && "FU".equals(tag.getX());
  }

  /**
   * Cluster by X/Y/Z
   *
   * @param tags
   * @return Cluster result
   * @deprecated Please use
   *             split(Tag[] tags, SplitPolicy splitPolicy).
   */
  @Deprecated
  public static Map<Tag, List<Tag>> splitByXYZ(Tag[] tags) {
    return splitByXYZ(tags, null);
  }

  /**
   * Cluster by X/Y/Z
   *
   * @param tags
   * @param comparator
   *          Sorting rule
   * @return Cluster result
   * @deprecated Please use
   *             split(Tag[] tags, SplitPolicy splitPolicy).
   */
  @Deprecated
  public static Map<Tag, List<Tag>> splitByXYZ(Tag[] tags,
      Comparator<Tag> comparator) {
    Map<Tag, List<Tag>> map = new HashMap<Tag, List<Tag>>();
    if (tags != null && tags.length > 0) {
      for (Tag tag : tags) {
        if (tag == null) {
          continue;
        }
        // The grouping key is a template built from X/Y/Z alone, so tags that agree on those share
        // one list; this relies on Tag's equals and hashCode.
        Tag key = Tag.newBuilder().copyTag(tag).buildXYZTemplate();
        List<Tag> list = map.get(key);
        if (list == null) {
          list = new ArrayList<Tag>();
          map.put(key, list);
        }
        list.add(tag);
      }
    }
    // Without a comparator each list keeps the input order.
    if (comparator != null) {
      for (Map.Entry<Tag, List<Tag>> row : map.entrySet()) {
        if (row.getValue() != null && row.getValue().size() > 0) {
          Collections.sort(row.getValue(), comparator);
        }
      }
    }
    return map;
  }

  /**
   * Cluster by type, except C
   * [no sort]
   *
   * @param tags
   * @return Cluster result
   * @deprecated Please use
   *             split(Tag[] tags, SplitPolicy splitPolicy).
   */
  @Deprecated
  public static Map<Tag, List<Tag>> splitByType(Tag[] tags) {
    return splitByType(tags, null);
  }

  /**
   * Cluster by type, except C
   *
   * @param tags
   * @param comparator
   * @return Cluster result
   * @deprecated Please use
   *             split(Tag[] tags, SplitPolicy splitPolicy).
   */
  @Deprecated
  public static Map<Tag, List<Tag>> splitByType(Tag[] tags,
      Comparator<Tag> comparator) {
    Map<Tag, List<Tag>> map = new HashMap<Tag, List<Tag>>();
    if (tags != null && tags.length > 0) {
      for (Tag tag : tags) {
        if (tag == null) {
          continue;
        }
        Tag key = Tag.newBuilder().copyTag(tag).buildTypeTemplate();
        List<Tag> list = map.get(key);
        if (list == null) {
          list = new ArrayList<Tag>();
          map.put(key, list);
        }
        list.add(tag);
      }
    }
    if (comparator != null) {
      for (Map.Entry<Tag, List<Tag>> row : map.entrySet()) {
        if (row.getValue() != null && row.getValue().size() > 0) {
          Collections.sort(row.getValue(), comparator);
        }
      }
    }
    return map;
  }

  /**
   * Cluster by split policy
   *
   * @param tags
   * @param splitPolicy
   * @return Cluster result
   */
  public static Map<Tag, List<Tag>> split(Tag[] tags, SplitPolicy splitPolicy) {
    if (splitPolicy == null) {
      throw new IllegalArgumentException("SplitPolicy is null");
    }
    return splitPolicy.split(tags);
  }

  /**
   * Match two tags.<br>
   * It using TypeMatchPolicy.
   *
   * @param template
   * @param tag
   * @return Match result, true matched.
   */
  public static boolean match(Tag template, Tag tag) {
    MatchPolicy typeMP = new TypeMatchPolicyImpl();
    return match(template, tag, typeMP);
  }

  /**
   * Match two tags.<br>
   *
   * @param template
   * @param tag
   * @param matchPolicy
   * @return
   */
  public static boolean match(Tag template, Tag tag, MatchPolicy matchPolicy) {
    if (matchPolicy == null) {
      throw new IllegalArgumentException("MatchPolicy is null");
    }
    return matchPolicy.match(template, tag);
  }

  public static boolean match(Tag[] templates, Tag[] tags,
      MatchPolicy matchPolicy) {
    if (matchPolicy == null) {
      throw new IllegalArgumentException("MatchPolicy is null");
    }

    if (templates == null || templates.length == 0) {
      return false;
    }
    if (tags == null || tags.length == 0) {
      return false;
    }

    // Templates form the outer loop, so for matchTag the first match found for the earliest
    // template wins, not the earliest tag.
    for (Tag template : templates) {
      for (Tag tag : tags) {
        boolean bMatch = matchPolicy.match(template, tag);
        if (bMatch) {
          return true;
        }
      }
    }

    return false;
  }

  public static Tag matchTag(Tag[] templates, Tag[] tags,
      MatchPolicy matchPolicy) {
    if (matchPolicy == null) {
      throw new IllegalArgumentException("MatchPolicy is null");
    }

    if (templates == null || templates.length == 0) {
      return null;
    }
    if (tags == null || tags.length == 0) {
      return null;
    }

    for (Tag template : templates) {
      for (Tag tag : tags) {
        boolean bMatch = matchPolicy.match(template, tag);
        if (bMatch) {
          return tag;
        }
      }
    }

    return null;
  }

  public static Tag[] matchTags(Tag[] templates, Tag[] tags,
      MatchPolicy matchPolicy) {
    if (matchPolicy == null) {
      throw new IllegalArgumentException("MatchPolicy is null");
    }

    if (templates == null || templates.length == 0) {
      return null;
    }
    if (tags == null || tags.length == 0) {
      return null;
    }

    // A tag that matches several templates is added once per template, so the result can hold
    // duplicates.
    List<Tag> list = new LinkedList<Tag>();
    for (Tag template : templates) {
      for (Tag tag : tags) {
        boolean bMatch = matchPolicy.match(template, tag);
        if (bMatch) {
          list.add(tag);
        }
      }
    }

    if (list.size() > 0) {
      return list.toArray(new Tag[0]);
    }
    // No match gives null here, not an empty array.
    return null;

  }

  /**
   * The set of tags is merged according to the
   * merge policy, and multiple tags can be merged into one tag.
   *
   * @param tags
   * @param mergePolicy
   * @return
   */
  public static Tag[] merge(Tag[] tags, MergePolicy mergePolicy) {
    if (mergePolicy == null) {
      throw new IllegalArgumentException("MergePolicy is null");
    }
    return mergePolicy.merge(tags);
  }

  /**
   * The set of tags is compressed.
   * <p>
   * Compress based on tagkey W and tagkey T.
   * <br>
   * It is equivalent to
   * compress(valueSplit, tags, TagKey.W, TagKey.T);
   *
   * @param tags
   * @param valueSplit
   * @return
   */
  public static Tag[] compress(Tag[] tags, String valueSplit) {
    return new DefaultCompressPolicyImpl().compress(valueSplit, tags, TagKey.W,
        TagKey.T);
  }

  /**
   * The set of tags is compressed.
   * <p>
   * Compress based on tagkey W and tagkey T.
   * <p>
   * It is equivalent to
   * compress(tags, TagKey.W, TagKey.T);
   *
   * @param tags
   * @return
   */
  public static Tag[] compress(Tag[] tags) {
    return new DefaultCompressPolicyImpl().compress(tags, TagKey.W, TagKey.T);
  }

  /**
   * The set of tags is decompressed
   *
   * @param tags
   * @return
   */
  public static Tag[] decompress(Tag[] tags) {
    return new DefaultCompressPolicyImpl().decompress(tags);
  }

  ///////////////////////////////// DA available sorting ////////////////////////
  /**
   * Generate DA through sorting(6 properties)
   *
   * @param map
   * @return null if tag is empty
   */
  public static String[] getDATagString(Map<String, Set<String>> map) {
    String[] ret = null;
    if (map == null || map.size() <= 0) {
      return ret;
    }

    List<List<String>> list = new ArrayList<List<String>>();
    for (int i = 0; i < DA_ATTR_NUMBER; i++) {
      list.add(null);
    }
    for (Map.Entry<String, Set<String>> row : map.entrySet()) {
      if (row.getKey() == null || !row.getKey().startsWith("EX_VERTICAL_")) {
        continue;
      }
      if (row.getValue() == null || row.getValue().size() <= 0) {
        continue;
      }
      // The text after "EX_VERTICAL_" must be a plain integer or parseInt throws
      // NumberFormatException; a position outside 0..5 falls to default and is ignored.
      int position = Integer.parseInt(row.getKey().substring(
          "EX_VERTICAL_".length()));
      boolean rewritable = false;
      // Each position has a cardinality cap (fewer than 3, 5, 3, -, 3, 2 values); a set at or over
      // its cap, and every set at position 3, is dropped and later becomes "?", which bounds the
      // product to at most 2*4*2*1*2*1 = 32 tags.
      switch (position) {
      case 0:
        if (row.getValue().size() < 3) {
          rewritable = true;
        }
        break;
      case 1:
        if (row.getValue().size() < 5) {
          rewritable = true;
        }
        break;
      case 2:
        if (row.getValue().size() < 3) {
          rewritable = true;
        }
        break;
      case 3:
        break;
      case 4:
        if (row.getValue().size() < 3) {
          rewritable = true;
        }
        break;
      case 5:
        if (row.getValue().size() < 2) {
          rewritable = true;
        }
        break;
      default:
      }
      if (rewritable) {
        List<String> attr = new ArrayList<String>();
        for (String item : row.getValue()) {
          if (item != null && item.length() > 0) {
            attr.add(item);
          }
        }
        // A position may be set again by a later map entry with the same index, for example
        // "EX_VERTICAL_1" and "EX_VERTICAL_01"; the last entry iterated wins, and HashMap gives no
        // iteration order.
        list.set(position, attr);
      }
    }

    // Unknown attributes are filled with "?"
    for (int i = 0; i < DA_ATTR_NUMBER; i++) {
      List<String> innerList = list.get(i);
      // The "?" also covers sets whose items were all null or empty, because attr can end up empty
      // after filtering.
      if (innerList == null || innerList.size() == 0) {
        innerList = new ArrayList<String>();
        innerList.add("?");
        list.set(i, innerList);
      }
    }

    // Every list holds at least one entry after the "?" fill, so the product is never zero; e.g. a
    // value set of {a,b} at position 0 and {c,d} at position 4 with the rest unknown gives 4
    // combinations.
    int tagNum = 1;
    for (List<String> innerList : list) {
      tagNum = tagNum * innerList.size();
    }
    String[] array = new String[tagNum];

    int step = 0;
    // Builds the cartesian product of the six lists in order 0..5, so with sizes 2,1,1,1,2,1 there
    // are 2*1*1*1*2*1 = 4 strings, and step ends exactly at tagNum.
    for (int i = 0; i < list.get(0).size(); i++) {
      for (int j = 0; j < list.get(1).size(); j++) {
        for (int k = 0; k < list.get(2).size(); k++) {
          for (int l = 0; l < list.get(3).size(); l++) {
            for (int m = 0; m < list.get(4).size(); m++) {
              for (int n = 0; n < list.get(5).size(); n++) {
                array[step] = list.get(0).get(i) + list.get(1).get(j)
                    + list.get(2).get(k) + list.get(3).get(l)
                    + list.get(4).get(m) + list.get(5).get(n);
                step++;
              }
            }
          }
        }
      }
    }

    // The HashSet removes duplicate serialized tags, and the sort makes the output order stable no
    // matter how the map was iterated.
    Set<String> tags = new HashSet<String>();
    for (int i = 0; i < array.length; i++) {
      tags.add(Tag.newBuilder().set(TagKey.X, "DA").setV(array[i]).build()
          .serialize());
    }
    if (tags.size() > 0) {
      List<String> tmp = new ArrayList<String>(tags);
      Collections.sort(tmp);
      ret = tmp.toArray(new String[0]);
    }
    return ret;
  }

  /**
   * Test
   *
   * @param args
   */
  public static void main(String[] args) {
    String tagStr = "{X:DA,H:3,V:221020,W:3,T:161104}{X:DA,H:3,V:221010,W:3,T:161105}{X:DA,H:3,V:231010,W:3,T:161026}";
    Tag[] tags = TagUtils.deserialize(tagStr);
    Tag[] s = TagUtils.compress(tags);
    s = TagUtils.decompress(s);

    Tag lastDA = null;
    for (Tag tag : s) {
      if (tag.getX().equals("DA")) {
        if (lastDA == null) {
          lastDA = tag;
        } else {
          // Keeps the DA tag with the greatest T by string comparison, which orders the
          // fixed-width numeric T values in the sample; a tag with null T would throw here.
          if (lastDA.getT().compareTo(tag.getT()) < 0) {
            lastDA = tag;
          }
        }
      }
    }
    System.out.println(lastDA);

  }

}
