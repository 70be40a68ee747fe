/*
 * Adds no behaviour of its own. Its three constructors pass their arguments straight to the
 * superclass, so the view can be created in code or inflated from XML, with or without a default
 * style attribute.
 */
package org.belsaria.pashanhu.biz.profile.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * The profile module's name for {@link org.belsaria.pashanhu.common.widget.EnterpriseCertBadge}.
 */
public class EnterpriseCertBadge extends org.belsaria.pashanhu.common.widget.EnterpriseCertBadge {

    public EnterpriseCertBadge(Context context) {
        super(context);
    }

    public EnterpriseCertBadge(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EnterpriseCertBadge(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
