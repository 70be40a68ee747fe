/*
 * A view contract for profile editing that adds no methods to BaseView.
 */
package org.belsaria.pashanhu.biz.profile.edit;

import org.belsaria.pashanhu.common.ui.framework.mvp.BaseView;

public interface ProfileEditView extends BaseView {
}
