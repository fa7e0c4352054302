package com.talnera.tracking.tag.policy;

import com.talnera.tracking.tag.Tag;

import java.util.List;
import java.util.Map;

/**
 * 拆分策略
 * 将一段tag字符串
 * {X:BR,C=2299,O=1},{X:BR,Y:SE,C:2299,O:4,T:1610171054},{X:BR,C=2299,O=6,T:1610171055},{X:BR,Y:VS,C:2299,O:2,T:1609291519},
 *
 */
public interface SplitPolicy {

    /**
     * 根据特定的算法，实现对指定tag的排序
     * @param tags
     * @return Map<Tag, List<Tag>> 返回按照特定规则排序好之后的tag， 例如TypeTag，rowKey为不带时间的类型标签，value为该类型下所有tag，按照最后一次的时间倒序
     */
    Map<Tag, List<Tag>> split(Tag[] tags);
}
