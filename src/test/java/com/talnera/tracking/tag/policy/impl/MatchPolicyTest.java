/*
 * Checks each match policy by pairing a template tag with a data tag through TagUtils.match,
 * mostly changing one key per assertion. The policies differ in which keys they compare and how:
 * type keys only, V by equality, by prefix or with ? wildcards, T as a lower bound, or operators
 * and words written into the template value. The array forms give the first matching data tag, or
 * all matches in template order, and null when nothing matches.
 */
package com.talnera.tracking.tag.policy.impl;

import com.talnera.tracking.tag.Tag;
import com.talnera.tracking.tag.TagKey;
import com.talnera.tracking.tag.TagUtils;
import com.talnera.tracking.tag.policy.MatchPolicy;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MatchPolicyTest {

    private static Tag tag(String text) {
        return TagUtils.deserialize(text)[0];
    }

    private static boolean match(MatchPolicy policy, String template, String data) {
        return TagUtils.match(tag(template), tag(data), policy);
    }

    /** Matches a template Y against a data Y through the SQL-like policy; a null data Y is left unset. */
    private static boolean sql(String templateY, String dataY) {
        // A null data Y leaves Y out of the data tag altogether, which is how the missing-value
        // cases at the end are built.
        return match(new SQLLikeMatchPolicyImpl(), "{X:BR,Y:" + templateY + "}",
                dataY == null ? "{X:BR}" : "{X:BR,Y:" + dataY + "}");
    }

    @Test
    public void matchesTagsThroughTagUtils() {
        // Under the default policy, extra keys in the data tag such as C and V do not stop a
        // match.
        assertTrue(TagUtils.match(tag("{X:BR,Y:SE}"), tag("{X:BR,Y:SE,C:1,V:x}")));
        assertFalse(TagUtils.match(tag("{X:BR,Y:SE}"), tag("{X:BR,Y:VS}")));

        Tag[] templates = TagUtils.deserialize("{X:FI}{X:BR}");
        Tag[] tags = TagUtils.deserialize("{X:BR,V:1}{X:FI,V:2}{X:BR,V:3}");
        MatchPolicy type = new TypeMatchPolicyImpl();
        assertTrue(TagUtils.match(templates, tags, type));
        assertSame(tags[1], TagUtils.matchTag(templates, tags, type));
        // Matches come in template order: the FI template contributes tags[1] first, then the BR
        // template contributes tags[0] and tags[2].
        assertArrayEquals(new Tag[] {tags[1], tags[0], tags[2]}, TagUtils.matchTags(templates, tags, type));

        Tag[] none = TagUtils.deserialize("{X:FU}");
        assertFalse(TagUtils.match(none, tags, type));
        assertNull(TagUtils.matchTag(none, tags, type));
        // With no match, matchTags gives null rather than an empty array.
        assertNull(TagUtils.matchTags(none, tags, type));
    }

    @Test(expected = IllegalArgumentException.class)
    public void matchWithoutPolicyThrows() {
        // A null policy is refused even with empty arrays.
        TagUtils.matchTags(new Tag[0], new Tag[0], null);
    }

    @Test
    public void typeMatchComparesChosenKeys() {
        // With no keys given, the type policy compares Y as well as X. Given only X, it ignores Y
        // but still needs X to agree.
        assertFalse(match(new TypeMatchPolicyImpl(), "{X:BR,Y:SE}", "{X:BR,Y:VS}"));
        assertTrue(match(new TypeMatchPolicyImpl(TagKey.X), "{X:BR,Y:SE}", "{X:BR,Y:VS}"));
        assertFalse(match(new TypeMatchPolicyImpl(TagKey.X), "{X:BR}", "{X:FI}"));
    }

    @Test
    public void valueMatchesCompareTypeValueAndTime() {
        MatchPolicy value = new ValueMatchPolicyImpl();
        // V is compared whole, so a differs from ab. T in the data tag does not matter, Y must
        // agree, and a template without V accepts any V.
        assertTrue(match(value, "{X:BR,V:a}", "{X:BR,V:a,T:1}"));
        assertFalse(match(value, "{X:BR,V:a}", "{X:BR,V:ab}"));
        assertFalse(match(value, "{X:BR,Y:SE,V:a}", "{X:BR,V:a}"));
        assertTrue(match(value, "{X:BR}", "{X:BR,V:b}"));

        MatchPolicy valueTime = new ValueTimeMatchPolicyImpl();
        // Template T acts as a lower bound: data at or after it matches, while an earlier or
        // missing T fails, and V must still be equal.
        assertTrue(match(valueTime, "{X:BR,T:1610171054}", "{X:BR,T:1610171055}"));
        assertTrue(match(valueTime, "{X:BR,V:a,T:1610171054}", "{X:BR,V:a,T:1610171054}"));
        assertFalse(match(valueTime, "{X:BR,T:1610171054}", "{X:BR,T:1610171053}"));
        assertFalse(match(valueTime, "{X:BR,T:1610171054}", "{X:BR,V:a}"));
        assertFalse(match(valueTime, "{X:BR,V:a,T:1610171054}", "{X:BR,V:b,T:1610171055}"));

        MatchPolicy alignLeft = new AlignLeftValueMatchPolicyImpl();
        // Template V must be a prefix of data V: 22 fits 2210 but not 2310. A missing data V
        // fails, C must agree, and two tags without V match.
        assertTrue(match(alignLeft, "{X:BR,V:22}", "{X:BR,V:2210}"));
        assertFalse(match(alignLeft, "{X:BR,V:22}", "{X:BR,V:2310}"));
        assertFalse(match(alignLeft, "{X:BR,V:22}", "{X:BR}"));
        assertFalse(match(alignLeft, "{X:BR,C:1,V:22}", "{X:BR,C:2,V:22}"));
        assertTrue(match(alignLeft, "{X:BR}", "{X:BR}"));
    }

    @Test
    public void daMatchTreatsQuestionMarksAsAnyCharacter() {
        MatchPolicy da = new DAMatchPolicyImpl();
        // Each trailing ? accepts one character or none, so AB fits AB?? but a five-character
        // value does not. A fails A?C because the C is still required, and a tag whose X is not DA
        // never matches.
        assertTrue(match(da, "{X:DA,V:AB??}", "{X:DA,V:ABC1}"));
        assertTrue(match(da, "{X:DA,V:AB??}", "{X:DA,V:AB}"));
        assertFalse(match(da, "{X:DA,V:AB??}", "{X:DA,V:AC12}"));
        assertFalse(match(da, "{X:DA,V:AB??}", "{X:DA,V:ABXYZ}"));
        assertFalse(match(da, "{X:DA,V:A?C}", "{X:DA,V:A}"));
        assertFalse(match(da, "{X:DA,V:AB??}", "{X:DA}"));
        assertTrue(match(da, "{X:DA}", "{X:DA,V:A}"));
        assertFalse(match(da, "{X:BR,V:A}", "{X:BR,V:A}"));
    }

    @Test
    public void sqlLikeMatchReadsOperators() {
        // Operators compare as text: <T accepts SE because S sorts before T, and >SE accepts VS. A
        // value with no operator means equality, so nope rejects no.
        assertTrue(sql("=SE", "SE"));
        assertFalse(sql("=SE", "VS"));
        assertTrue(sql("<>", "SE"));
        assertFalse(sql("<>SE", "SE"));
        assertTrue(sql("<>SE", "VS"));
        assertTrue(sql("<T", "SE"));
        assertFalse(sql("<T", "VS"));
        assertTrue(sql("<=SE", "SE"));
        assertFalse(sql("<=SE", "VS"));
        assertTrue(sql(">SE", "VS"));
        assertFalse(sql(">SE", "SE"));
        assertTrue(sql(">=VS", "VS"));
        assertFalse(sql(">=VS", "SE"));
        assertTrue(sql("SE", "SE"));
        assertFalse(sql("nope", "no"));
    }

    @Test
    public void sqlLikeMatchReadsWordsAndEmptyValues() {
        // In like, * matches any run and ? exactly one character. A dot and a bracket are literal,
        // so 1.? fails on 1x2 and *(* fits a(b.
        assertTrue(sql("like S*", "SEA"));
        assertFalse(sql("like S*", "VS"));
        assertTrue(sql("like *S", "VS"));
        assertFalse(sql("like *S", "SE"));
        assertTrue(sql("like S*E", "SXE"));
        assertFalse(sql("like S*E", "SXF"));
        assertTrue(sql("like S?", "SE"));
        assertTrue(sql("like S?*", "SEA"));
        assertTrue(sql("like *?A", "SEA"));
        assertFalse(sql("like 1.?", "1x2"));
        assertTrue(sql("like *(*", "a(b"));
        assertTrue(sql("like SE", "SE"));
        // in takes a list split on +, with or without spaces around it; not inverts both like and
        // in.
        assertTrue(sql("in SE + VS", "VS"));
        assertFalse(sql("in SE + VS", "BB"));
        assertTrue(sql("not like S*", "VS"));
        assertFalse(sql("not like S*", "SE"));
        assertTrue(sql("not in SE+VS", "BB"));
        assertFalse(sql("not in SE+VS", "SE"));

        // = followed by nothing matches only a missing data Y, while a plain value needs the data
        // Y to exist.
        assertFalse(sql("=", "SE"));
        assertFalse(sql("SE", null));
        assertTrue(sql("=", null));
        // X goes through the same comparison as Y, so the plain BR template rejects FI.
        assertFalse(match(new SQLLikeMatchPolicyImpl(), "{X:BR,Y:SE}", "{X:FI,Y:SE}"));
    }
}
