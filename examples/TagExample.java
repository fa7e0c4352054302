/*
 * Parses three tags from one text, keeps those a SQL-like template accepts, and merges the three
 * with an LRU policy. It then packs two DA tags into one and unpacks it again, printing the
 * serialized result of each step.
 */
import com.talnera.tracking.tag.Tag;
import com.talnera.tracking.tag.TagUtils;
import com.talnera.tracking.tag.policy.impl.LRUMergePolicyImpl;
import com.talnera.tracking.tag.policy.impl.SQLLikeMatchPolicyImpl;

/**
 * Parses tags from text, matches, merges, compresses and decompresses them, printing each result.
 * Run after the build: java -cp target/classes examples/TagExample.java
 */
public class TagExample {
    public static void main(String[] args) {
        // The three tags are written back to back with no separator, and each braced group is read
        // as one tag.
        Tag[] tags = TagUtils.deserialize("{X:BR,Y:SE,C:2299,O:4,T:1610171054}"
                + "{X:BR,Y:SE,C:2299,O:6,T:1610171055}{X:BR,Y:VS,C:2299,O:2,T:1609291519}");
        System.out.println("parsed:       " + TagUtils.serialize(tags));

        // Plain X:BR means equality, <>VS means not VS, and >= sets a lower bound on T. Under the
        // rules MatchPolicyTest shows, only the second tag fits: the first has a smaller T and the
        // third has Y:VS.
        Tag[] templates = TagUtils.deserialize("{X:BR,Y:<>VS,T:>=1610171055}");
        Tag[] matched = TagUtils.matchTags(templates, tags, new SQLLikeMatchPolicyImpl());
        System.out.println("matched:      " + TagUtils.serialize(matched));

        // The two SE tags fall into one group and collapse into the one with the later T, while
        // the VS tag stays on its own.
        Tag[] merged = TagUtils.merge(tags, new LRUMergePolicyImpl());
        System.out.println("merged:       " + TagUtils.serialize(merged));

        // Both DA tags share X and H, so compress packs them into one tag whose list value joins
        // each tag's V, W and T with underscores.
        Tag[] da = TagUtils.deserialize("{X:DA,H:3,V:221020,W:3,T:161104}{X:DA,H:3,V:221010,W:3,T:161105}");
        Tag[] compressed = TagUtils.compress(da);
        System.out.println("compressed:   " + TagUtils.serialize(compressed));
        System.out.println("decompressed: " + TagUtils.serialize(TagUtils.decompress(compressed)));
    }
}
