/*
 * Empty event that MessageHubFragment posts on JMFBus after each onRefreshed.
 */
package org.belsaria.pashanhu.biz.message;

public class MessageNotifyEvent {
}
