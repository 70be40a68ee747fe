/*
 * Event type with no fields, so an instance carries nothing beyond its type.
 */
package org.belsaria.pashanhu.common.data.event;

public class PublishEvent {

    public PublishEvent() {

    }

}
