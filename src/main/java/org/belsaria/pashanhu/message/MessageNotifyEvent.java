package org.belsaria.pashanhu.message;

/**
 * Event with no payload, posted on JMFBus when messages or unread counts may have changed.
 */
public class MessageNotifyEvent {
}
