package com.talnera.tracking.tag.policy;

import com.talnera.tracking.tag.Tag;

/**
 * 合并算法接口
 */
public interface MergePolicy {

    /**
     * 合并算法，根据LRU、FIFO等算法
     * @param tags
     */
    Tag[] merge(Tag[] tags);

}
