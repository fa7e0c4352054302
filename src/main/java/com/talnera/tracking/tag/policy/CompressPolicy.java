package com.talnera.tracking.tag.policy;

import com.talnera.tracking.tag.Tag;
import com.talnera.tracking.tag.TagKey;

public interface CompressPolicy {

    /**
     * 压缩
     * @param tags
     * @param compressKeys
     * @return
     */
    Tag[] compress(Tag[] tags, TagKey... compressKeys);

    /**
     * Same as compress(tags, keys), but splitToken is the separator placed between the value,
     * weight and time inside each packed value.
     */
    Tag[] compress(String splitToken, Tag[] tags, TagKey... compressKeys);

    /**
     * 解压
     * @param tag
     * @return
     */
    Tag[] decompress(Tag[] tag);
}
