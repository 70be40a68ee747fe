/*
 * Groups three lists of activities, topics and projects, each paired with its own offset value
 * that fastjson reads alongside it.
 */
package org.belsaria.pashanhu.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 项目信息流（命名为Feed是与其余类型相对区分）数据
 */
public class ProjectFeed implements Feed {
    @JSONField
    public long lastActivityOffset;

    @JSONField
    public List<Event> activities;

    @JSONField
    public long lastTopicOffset;

    @JSONField
    public List<Topic> topics;

    @JSONField
    public long lastProjectOffset;

    @JSONField
    public List<Project> projects;
}
