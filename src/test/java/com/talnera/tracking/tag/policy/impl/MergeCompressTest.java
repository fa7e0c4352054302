/*
 * Checks that merging keeps the latest tag of each group and that decompress undoes compress. DA
 * tags sharing X and H pack into one tag whose list value holds each tag's V, W and T. The pack's
 * own W and T come from its newest member. The last test shows that a pack keeps only ten values,
 * chosen by T and then by W.
 */
package com.talnera.tracking.tag.policy.impl;

import com.talnera.tracking.tag.Tag;
import com.talnera.tracking.tag.TagKey;
import com.talnera.tracking.tag.TagUtils;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class MergeCompressTest {

    /**
     * The third tag has the oldest T, so it comes first in the packed list below.
     */
    private static final String DA = "{X:DA,H:3,V:221020,W:3,T:161104}{X:DA,H:3,V:221010,W:4,T:161105}"
            + "{X:DA,H:3,V:231010,W:3,T:161026}";

    private static Set<String> texts(Tag[] tags) {
        Set<String> set = new HashSet<String>();
        for (Tag t : tags) {
            set.add(t.serialize());
        }
        return set;
    }

    private static Set<String> texts(String... texts) {
        return new HashSet<String>(Arrays.asList(texts));
    }

    @Test
    public void lruMergeKeepsLatestTagOfEachGroup() {
        // The VS tag without a T is dropped in favour of the VS tag that has one.
        Tag[] tags = TagUtils.deserialize("{X:BR,Y:SE,C:2299,O:6,T:1610171055}{X:BR,Y:SE,C:2299,O:4,T:1610171054}"
                + "{X:BR,Y:VS,C:2299,O:2,T:1609291519}{X:BR,Y:VS,C:2299,O:1}");
        assertEquals(texts("{X:BR,Y:SE,C:2299,O:6,T:1610171055}", "{X:BR,Y:VS,C:2299,O:2,T:1609291519}"),
                texts(TagUtils.merge(tags, new LRUMergePolicyImpl())));

        // The type variant groups by X alone, so differing V does not keep BR's two tags apart,
        // and FI's untimed tag is dropped.
        Tag[] typed = TagUtils.deserialize("{X:BR,V:b,T:3}{X:BR,V:a,T:2}{X:FI,V:c,T:1}{X:FI,V:d}");
        assertEquals(texts("{X:BR,V:b,T:3}", "{X:FI,V:c,T:1}"),
                texts(TagUtils.merge(typed, new LRUTypeMergePolicyImpl())));
    }

    @Test
    public void compressPacksTagsOfOneTypeAndDecompressGivesThemBack() {
        Tag[] tags = TagUtils.deserialize(DA + "{X:BR,V:x_y}");
        Tag[] packed = TagUtils.compress(tags);
        // The BR tag is alone in its group and passes through unchanged. The pack takes W:4 and
        // T:161105 from its newest DA tag.
        assertEquals(texts("{X:DA,H:3,V:[231010_3_161026,221020_3_161104,221010_4_161105],W:4,T:161105}",
                "{X:BR,V:x_y}"), texts(packed));
        assertEquals(texts(tags), texts(TagUtils.decompress(packed)));

        // The round trip restores the tags even when V itself contains underscores.
        Tag[] underscored = TagUtils.deserialize("{X:FI,V:a_b,W:1,T:2}{X:FI,V:c_d,W:1,T:3}");
        assertEquals(texts(underscored), texts(TagUtils.decompress(TagUtils.compress(underscored))));
    }

    @Test
    public void compressWithTokenRoundTripsThroughText() {
        Tag[] tags = TagUtils.deserialize(DA);
        // The given token replaces the underscore between V, W and T, and it survives printing and
        // parsing again.
        Tag[] packed = TagUtils.compress(tags, "|-|");
        assertEquals("{X:DA,H:3,V:[231010|-|3|-|161026,221020|-|3|-|161104,221010|-|4|-|161105],W:4,T:161105}",
                TagUtils.serialize(packed));
        assertEquals(texts(tags), texts(TagUtils.decompress(TagUtils.deserialize(TagUtils.serialize(packed)))));
    }

    @Test
    public void compressKeepsNewestTenByTimeThenWeight() {
        // Listed so that an order by time alone would keep "b" and drop "a".
        Tag.TagBuilder a = Tag.newBuilder().set(TagKey.X, "FI").setV("a").set(TagKey.W, "2").set(TagKey.T, "11");
        Tag.TagBuilder b = Tag.newBuilder().set(TagKey.X, "FI").setV("b").set(TagKey.W, "1").set(TagKey.T, "11");
        Tag.TagBuilder c = Tag.newBuilder().set(TagKey.X, "FI").setV("c").set(TagKey.W, "9").set(TagKey.T, "10");
        // Twelve FI tags: a and b share T 11, c has the oldest T 10, and nine others run from T 12
        // to 20. The ten kept are the nine newest plus a, which beats b on W because their T is
        // equal.
        Tag[] tags = new Tag[12];
        tags[0] = a.build();
        tags[1] = b.build();
        tags[2] = c.build();
        String[] expected = new String[10];
        expected[0] = "a_2_11";
        for (int i = 3; i < 12; i++) {
            String t = String.valueOf(i + 9);
            tags[i] = Tag.newBuilder().set(TagKey.X, "FI").setV("o" + t).set(TagKey.W, "5").set(TagKey.T, t).build();
            expected[i - 2] = "o" + t + "_5_" + t;
        }
        Tag[] packed = TagUtils.compress(tags);
        assertEquals(1, packed.length);
        assertArrayEquals(expected, packed[0].getValue());
        // W 5 and T 20 come from the newest tag, o20.
        assertEquals("5", packed[0].get(TagKey.W));
        assertEquals("20", packed[0].getT());
    }
}
