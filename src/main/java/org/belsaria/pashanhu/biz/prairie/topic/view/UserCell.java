/*
 * Declares an empty public class with no fields or methods.
 */
package org.belsaria.pashanhu.biz.prairie.topic.view;

public class UserCell {

}
