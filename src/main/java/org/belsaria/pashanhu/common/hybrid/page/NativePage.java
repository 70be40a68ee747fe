package org.belsaria.pashanhu.common.hybrid.page;

import org.belsaria.pashanhu.common.fragment.BaseFragment;

/**
 * For app native feature
 */
public class NativePage  extends BaseFragment {
}
