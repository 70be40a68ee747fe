/*
 * Flat topic Feed whose snake_case field names double as JSON keys. The author is plain text, not
 * a UserInfo.
 */
package org.belsaria.pashanhu.data;

import com.alibaba.fastjson.annotation.JSONField;

public class V1Topic implements Feed{
    @JSONField
    public long topic_id;

    @JSONField
    public String title;

    @JSONField
    public String summary;

    @JSONField
    public String image;

    @JSONField
    public String ctime;

    @JSONField
    public String author;

    @JSONField
    public String author_avatar;
}
