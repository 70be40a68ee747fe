package org.belsaria.pashanhu.common.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import im.ycz.zrouter.ZRouter;
import im.ycz.zrouter.utils.URLHelper;

/**
 * Base of the app's pages. A page is opened for a URL; a standalone page owns its screen (its own
 * toolbar), while an embedded one lives inside another screen, e.g. a home tab.
 */
public class BaseFragment extends Fragment {

    public static final String ARG_URL = "url_to_load";
    public static final String ARG_STANDALONE = "is_standalone";

    public void setArguments(String url, boolean standalone) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_STANDALONE, standalone);
        setArguments(args);
    }

    public String getURL() {
        Bundle args = getArguments();
        return args != null ? URLHelper.wrapIfNeeded(args.getString(ARG_URL),
                ZRouter.getInstance().getDefaultScheme(), ZRouter.getInstance().getDefaultDomain()) : null;
    }

    public boolean isStandalone() {
        Bundle args = getArguments();
        return args != null && args.getBoolean(ARG_STANDALONE, false);
    }
}
