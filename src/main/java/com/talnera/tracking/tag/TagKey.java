package com.talnera.tracking.tag;

/**
 * Names the fields a Tag can hold; declaration order fixes the order in which serialize writes
 * them.
 */
public enum TagKey {
    // type(s)
    X, Y, Z, C, P, M, H,
    // value
    V,
    O,
    N,
    W,
    // timestamp
    T;

    private static final TagKey[] TYPE_TAGKEY = {X, Y, Z, C, P, M, H};

    /**
     * Matches exact, case-sensitive names and returns null for unknown or null input.
     */
    public static TagKey parse(String str)
    {
        for (TagKey key : values())
        {
            if (key.name().equals(str))
            {
                return key;
            }
        }
        return null;
    }

    public static TagKey[] getTypeTagKey() {
        // Returns the shared array itself, not a copy.
        return TYPE_TAGKEY;
    }
}
