/*
 * Wraps a list of Topic objects under the field name topics; the list is null if the key is
 * absent.
 */
package org.belsaria.pashanhu.api.model;

import java.util.List;

public class TopicListResult {
    public List<Topic> topics;
}
