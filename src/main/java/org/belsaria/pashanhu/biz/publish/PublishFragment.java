package org.belsaria.pashanhu.biz.publish;

import android.view.View;

import org.belsaria.pashanhu.common.hybrid.page.NativePage;
import org.belsaria.pashanhu.common.widget.KeyboardAwareLinearLayout;

/**
 * Base for publish pages. publish does nothing unless a subclass overrides it; onBackPressed closes
 * the hosting activity.
 */
public abstract class PublishFragment extends NativePage implements View.OnClickListener, KeyboardAwareLinearLayout.OnSoftKeyboardListener {

    public void publish(){

    }

    public void onBackPressed(){
        getActivity().finish();
    }

}
