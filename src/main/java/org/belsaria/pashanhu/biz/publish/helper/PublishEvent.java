/*
 * Declares an empty public class with no fields or methods.
 */
package org.belsaria.pashanhu.biz.publish.helper;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class PublishEvent {
}
