/*
 * Holds the fields of a topic publish request, each mapped by Gson to the wire name in its
 * annotation, covering node, content, tags, attachments, enrollment settings and owner identity.
 */
package org.belsaria.pashanhu.api.entity.request.api2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PublishTopicRequest2 implements Request2Serializer {
    /**
     * A value for enrollRole; no code in this class assigns it to the field.
     */
    public static final String ENROLL_ROLE_NORMAL = "normal";
    @SerializedName("node") public String node;
    @SerializedName("title") public String title;
    @SerializedName("tags") public List<String> tags;
    @SerializedName("enrollRole") public String enrollRole;
    @SerializedName("attachments") public List<String> attachments;
    @SerializedName("canEnroll") public int canEnroll;
    @SerializedName("enrollMax") public int enrollMax;
    @SerializedName("extContent") public String extras;
    @SerializedName("contentType") public String contentType;
    @SerializedName("owner_type") public String ownerType;
    @SerializedName("owner_id") public String ownerId;
    @SerializedName("content") public String content;

    @Override
    public String ConvertToString() {
        // Unlike the other request types in this package, no field values go into the string form.
        return "";
    }
}
