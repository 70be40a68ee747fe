package org.belsaria.pashanhu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Same grid as topic's JMFNineGridView, kept under the name older screens import.
 */
public class JMFNineGridView extends org.belsaria.pashanhu.topic.view.JMFNineGridView {

    public JMFNineGridView(Context context) {
        super(context);
    }

    public JMFNineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JMFNineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
