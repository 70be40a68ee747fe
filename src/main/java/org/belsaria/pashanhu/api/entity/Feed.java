package org.belsaria.pashanhu.api.entity;

/**
 * 活动，话题，要求 信息的聚合
 */

public interface Feed {

}
