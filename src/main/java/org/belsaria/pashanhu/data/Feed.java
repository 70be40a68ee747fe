package org.belsaria.pashanhu.data;

/**
 * 项目信息流数据
 */
public interface Feed {
}
