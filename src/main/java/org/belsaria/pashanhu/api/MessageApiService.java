package org.belsaria.pashanhu.api;

/**
 * 消息管理
 */
public interface MessageApiService {
}
