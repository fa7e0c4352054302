/*
 * Exercises TagUtils on text parsing and printing, tag-string recognition, grouping and DA string
 * building. Tags are made from text through the tag helper. Results with no fixed order are
 * compared as sets of serialized strings. Null and empty inputs are tested next to normal ones,
 * since several methods answer them with null rather than an empty result.
 */
package com.talnera.tracking.tag;

import com.talnera.tracking.tag.comparators.TimeComparator;
import com.talnera.tracking.tag.policy.impl.TimeSplitPolicyImpl;
import com.talnera.tracking.tag.policy.impl.TypeSplitPolicyImpl;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TagUtilsTest {

    /**
     * Returns the first tag parsed from text; callers here pass a single braced tag.
     */
    private static Tag tag(String text) {
        return TagUtils.deserialize(text)[0];
    }

    /**
     * A set lets assertions ignore the order in which an array or map list holds its tags.
     */
    private static Set<String> texts(Iterable<Tag> tags) {
        Set<String> set = new HashSet<String>();
        for (Tag t : tags) {
            set.add(t.serialize());
        }
        return set;
    }

    @Test
    public void serializesManyTags() {
        Tag a = tag("{X:A,V:1}");
        Tag b = tag("{X:B}");
        assertEquals("{X:A,V:1},{X:B}", TagUtils.serialize(new Tag[] {a, b}));
        // Null entries are skipped rather than printed, and the given separator replaces the
        // default comma.
        assertEquals("{X:A,V:1};{X:B}", TagUtils.serialize(new Tag[] {null, a, null, b}, ";"));
        // An empty array gives null, not an empty string.
        assertNull(TagUtils.serialize(new Tag[0]));

        // Text outside braces, such as the word and, is ignored. getArrayTagOriText returns each
        // tag as written, keeping the space inside the first one.
        Tag[] parsed = TagUtils.deserialize("{X:A, V:1} and {X:B}");
        assertEquals("{X:A, V:1},{X:B}", TagUtils.getArrayTagOriText(parsed));
        assertEquals("{X:A, V:1}|{X:B}", TagUtils.getArrayTagOriText(parsed, "|"));
    }

    @Test
    public void parsesTagText() {
        // Inside a list value, ! separates items just as a comma does, and serialize writes commas
        // back.
        Tag[] tags = TagUtils.deserialize("{X:FI,V:[a,b!c],T:1610171054}");
        assertEquals(1, tags.length);
        assertArrayEquals(new String[] {"a", "b", "c"}, tags[0].getValue());
        assertEquals("{X:FI,V:[a,b,c],T:1610171054}", tags[0].serialize());

        // With true, T is dropped from the tags made by splitting V, while the FU tag, which has
        // no V, keeps its T:1; with false, every tag keeps T.
        String text = "{X:FI,V:[a,b],T:1610171054}{X:FU,T:1}";
        assertEquals(new HashSet<String>(Arrays.asList("{X:FI,V:a}", "{X:FI,V:b}", "{X:FU,T:1}")),
                texts(Arrays.asList(TagUtils.deserializeSplitValue(text, true))));
        assertEquals(new HashSet<String>(Arrays.asList("{X:FI,V:a,T:1610171054}", "{X:FI,V:b,T:1610171054}",
                "{X:FU,T:1}")), texts(Arrays.asList(TagUtils.deserializeSplitValue(text, false))));

        // Each DA list item is read as V_W_T, so 1_2_3 becomes V:1, W:2, T:3. Lists are keyed by X
        // and, where C is present, also by X@C, which gives three keys here.
        Map<String, List<Tag>> map = TagUtils.deserialize2map("{X:DA,C:7,V:[1_2_3,4_5_6]}{X:BR}");
        Set<String> da = new HashSet<String>(Arrays.asList("{X:DA,C:7,V:1,W:2,T:3}", "{X:DA,C:7,V:4,W:5,T:6}"));
        assertEquals(3, map.size());
        assertEquals(da, texts(map.get("DA")));
        assertEquals(da, texts(map.get("DA@7")));
        assertEquals(1, map.get("BR").size());

        // Null or empty text gives null from deserialize, but an empty array or map from the other
        // two parsers.
        assertNull(TagUtils.deserialize(null));
        assertNull(TagUtils.deserialize(""));
        assertEquals(0, TagUtils.deserializeSplitValue(null, true).length);
        assertTrue(TagUtils.deserialize2map(null).isEmpty());
        assertTrue(TagUtils.deserialize2map("").isEmpty());
    }

    @Test
    public void recognisesTagStrings() {
        assertTrue(TagUtils.isValidKVTag("{X:BR}"));
        assertFalse(TagUtils.isValidKVTag("X:BR"));
        assertFalse(TagUtils.isValidKVTag(null));

        // String forms are recognized by an FI_ or FIC_ prefix, or as braced text with X:FI.
        assertTrue(TagUtils.isFITag("FI_1") && TagUtils.isFITag("FIC_1") && TagUtils.isFITag("{X:FI,V:1}"));
        assertFalse(TagUtils.isFITag("FU_1"));
        assertTrue(TagUtils.isFITag(tag("{X:FI}")));
        assertFalse(TagUtils.isFITag(tag("{X:FU}")));

        assertTrue(TagUtils.isFUTag("FU_1") && TagUtils.isFUTag("{X:FU}"));
        assertFalse(TagUtils.isFUTag("FI_1"));
        assertTrue(TagUtils.isFUTag(tag("{X:FU}")));
        // A null tag is reported as not FU rather than raising an error.
        assertFalse(TagUtils.isFUTag((Tag) null));
    }

    @Test
    public void clustersTags() {
        // Within each Y, the tag with the later T is listed first, so the checks below show that
        // the groups come back sorted by T ascending.
        Tag[] tags = TagUtils.deserialize("{X:BR,Y:SE,O:4,T:2}{X:BR,Y:SE,O:6,T:1}{X:BR,Y:VS,V:a,T:3}{X:BR,Y:VS,V:b,T:0}");

        Map<Tag, List<Tag>> byTime = TagUtils.split(tags, new TimeSplitPolicyImpl(new TimeComparator()));
        // Three groups result, one of them holding both SE tags in T order.
        assertEquals(3, byTime.size());
        assertTrue(byTime.values().contains(Arrays.asList(tags[1], tags[0])));

        // Type split groups by X and Y. Each group is keyed by a tag equal to one parsed from X
        // and Y alone, and each list is sorted by T.
        Map<Tag, List<Tag>> byType = TagUtils.split(tags, new TypeSplitPolicyImpl(new TimeComparator()));
        assertEquals(2, byType.size());
        assertEquals(Arrays.asList(tags[1], tags[0]), byType.get(tag("{X:BR,Y:SE}")));
        assertEquals(Arrays.asList(tags[3], tags[2]), byType.get(tag("{X:BR,Y:VS}")));

        // C does not separate the two SE tags, while the bare BR tag has no Y and forms its own
        // group.
        Map<Tag, List<Tag>> byXYZ = TagUtils.splitByXYZ(TagUtils.deserialize("{X:BR,Y:SE,C:1}{X:BR,Y:SE,C:2}{X:BR}"));
        assertEquals(2, byXYZ.size());
        List<Tag> se = byXYZ.get(Tag.newBuilder().set(TagKey.X, "BR").set(TagKey.Y, "SE").buildXYZTemplate());
        assertEquals("{X:BR,Y:SE,C:1},{X:BR,Y:SE,C:2}", TagUtils.serialize(se.toArray(new Tag[0])));
    }

    @Test(expected = IllegalArgumentException.class)
    public void splitWithoutPolicyThrows() {
        // A null policy is refused even when the array is empty.
        TagUtils.split(new Tag[0], null);
    }

    @Test
    public void buildsDATagStrings() {
        Map<String, Set<String>> map = new HashMap<String, Set<String>>();
        map.put("EX_VERTICAL_0", new HashSet<String>(Arrays.asList("b", "a")));
        map.put("EX_VERTICAL_1", new HashSet<String>(Arrays.asList("")));
        map.put("EX_VERTICAL_3", new HashSet<String>(Arrays.asList("z")));
        map.put("EX_VERTICAL_4", new HashSet<String>(Arrays.asList("c")));
        map.put("EX_VERTICAL_5", new HashSet<String>(Arrays.asList("p", "q")));
        map.put("OTHER", new HashSet<String>(Arrays.asList("x")));
        // Only index 0 yields more than one string, one per value in sorted order. Keys 1, 3 and 5
        // and the missing key 2 all print as ?, and OTHER adds nothing.
        assertArrayEquals(new String[] {"{X:DA,V:a???c?}", "{X:DA,V:b???c?}"}, TagUtils.getDATagString(map));

        // Null and empty maps both give null.
        assertNull(TagUtils.getDATagString(null));
        assertNull(TagUtils.getDATagString(new HashMap<String, Set<String>>()));
    }
}
