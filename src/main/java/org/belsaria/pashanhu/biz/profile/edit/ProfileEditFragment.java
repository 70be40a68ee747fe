/*
 * Declares a class with no members and no supertype beyond Object.
 */
package org.belsaria.pashanhu.biz.profile.edit;

public class ProfileEditFragment {
}
