/*
 * View callbacks for the honors screen: show the full honor list, and show details of one honor.
 */
package org.belsaria.pashanhu.biz.user;

import java.util.List;

import org.belsaria.pashanhu.api.model.Honor;
import org.belsaria.pashanhu.common.framework.BaseView;

public interface HonorsView extends BaseView {
    void showHonors(List<Honor> honors);
    void showHonorSelected(Honor selected);
}
