package com.talnera.tracking.tag.policy;

import com.talnera.tracking.tag.Tag;

/**
 * 匹配策略
 * 根据具体的业务类型，判断两个tag是否能够匹配
 */
public interface MatchPolicy {

    /**
     * 判断两个tag能够匹配
     * @param template
     * @param data
     * @return
     */
    boolean match(Tag template, Tag data);

}
