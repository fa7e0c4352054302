/*
 * Checks the tag builder and the weight helper. A tag built key by key prints its keys in a fixed
 * order, whatever order they were set in. Its T can be cut to minute, hour or day, templates keep
 * only the leading keys, and a tag without X is refused. Weights are looked up by X_Y first and by
 * X alone second.
 */
package com.talnera.tracking.tag;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class TagTest {

    @Test
    public void buildsAndSerializesTagWithValuesAndTime() throws Exception {
        // T is formatted in the default time zone, and so is this input date.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 14:30");
        // Y is set before X, yet the serialized form below starts with X, so the output order does
        // not follow the call order.
        Tag.TagBuilder tb = Tag.newBuilder().set(TagKey.Y, "SE").set(TagKey.X, "BR")
                .set(TagKey.C, "2299").set(TagKey.O, "4").addToValue("a").addToValue("b");

        Tag tag = tb.setMinute(date).build();
        assertEquals("{X:BR,Y:SE,C:2299,V:[a,b],O:4,T:2403051430}", tag.serialize());
        assertArrayEquals(new String[] {"a", "b"}, tag.getValue());
        assertEquals("2403051430", tag.getT());
        // The builder stays usable after build, and each set call replaces T, so hour and day give
        // shorter prefixes of the minute value: 2403051430, 24030514, 240305.
        assertEquals("24030514", tb.setHour(date).build().getT());
        assertEquals("240305", tb.setDay(date).build().getT());

        // The XYZ template keeps X and Y, and the type template adds C; neither carries V, O or T.
        assertEquals("{X:BR,Y:SE}", tb.buildXYZTemplate().serialize());
        assertEquals("{X:BR,Y:SE,C:2299}", tb.buildTypeTemplate().serialize());
    }

    @Test(expected = IllegalArgumentException.class)
    public void tagWithoutXIsRejected() {
        Tag.newBuilder().set(TagKey.Y, "SE").addToValue("a").build();
    }

    @Test
    public void setsWeightByXAndYThenByX() {
        Tag se = TagUtils.deserialize("{X:BR,Y:SE}")[0];
        Tag vs = TagUtils.deserialize("{X:BR,Y:VS}")[0];
        Tag fi = TagUtils.deserialize("{X:FI}")[0];
        Set<Tag> tags = new HashSet<Tag>();
        tags.add(se);
        tags.add(vs);
        tags.add(fi);
        Map<String, Float> weights = new HashMap<String, Float>();
        weights.put("BR_SE", 2f);
        weights.put("BR", 1f);

        // BR_SE fits the SE tag exactly. The VS tag has no BR_VS entry and falls back to BR, and
        // FI has no entry at all, so its weight stays 0.
        TagDefinitionUtils.setTagWeight(tags, weights);
        assertEquals(2f, se.getWeight(), 0f);
        assertEquals(1f, vs.getWeight(), 0f);
        assertEquals(0f, fi.getWeight(), 0f);
    }
}
