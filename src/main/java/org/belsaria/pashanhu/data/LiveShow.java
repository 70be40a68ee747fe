package org.belsaria.pashanhu.data;

/**
 * 项目直播数据，字段参考Topic
 */
public class LiveShow extends Topic {
}
