/*
 * Declares an empty utility class with no fields or methods.
 */
package org.belsaria.pashanhu.topic.utils;

public class DateHelper {
}
