/*
 * A presenter type bound to ProfileEditView that adds nothing to BasePresenter.
 */
package org.belsaria.pashanhu.biz.profile.edit;

import org.belsaria.pashanhu.common.ui.framework.mvp.BasePresenter;

public class ProfileEditPresenter extends BasePresenter<ProfileEditView> {
}
