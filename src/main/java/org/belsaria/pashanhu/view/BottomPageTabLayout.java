/*
 * A bottom tab bar that swaps fragments in a container when tabs are selected. bindLayout must be
 * called before any tab is used, because it supplies the FragmentManager and container id that
 * commitFragment needs. Fragments are tagged by their class name, and that tag is how the current
 * page is found again. Tapping the tab that is already selected is passed to the current fragment,
 * if it implements onCurrentTabClickListener.
 */
package org.belsaria.pashanhu.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.uikit.BottomTabLayout;

public class BottomPageTabLayout extends BottomTabLayout {

    private FragmentManager fm;
    @IdRes
    private int pageLayout;
    /**
     * Holds the class name of the fragment last committed. It is null until the first commit.
     */
    private String currentFragmentTag;

    public BottomPageTabLayout(Context context) {
        this(context, null);
    }

    public BottomPageTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomPageTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindLayout(@NonNull final FragmentManager fm, @IdRes int pageLayout) {
        this.fm = fm;
        this.pageLayout = pageLayout;

        setOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                commitFragment(getTabItem(position).getFragment());
            }

            @Override
            public void onCurrentTabClicked(int position) {
                // The lookup is by class name, so two fragments of the same class would share this
                // tag.
                Fragment currentFragment = fm.findFragmentByTag(currentFragmentTag);
                if (currentFragment instanceof onCurrentTabClickListener) {
                    ((onCurrentTabClickListener) currentFragment).onTabClicked();
                }
            }
        });
    }

    public void commitFragment(Fragment target) {
        Fragment currentFragment = fm.findFragmentByTag(currentFragmentTag);
        FragmentTransaction transaction = fm.beginTransaction();
        // With no current page, this is the first commit. The else branch replaces the container's
        // contents with a plain commit, which is not state-loss tolerant.
        if (currentFragment != null) {
            // Selecting the fragment already shown commits nothing.
            if (currentFragment != target) {
                if (!target.isAdded()) {
                    String tag = target.getClass().getName();
                    // Pages are hidden rather than removed, so a page keeps its state when the
                    // user switches back to it.
                    transaction.hide(currentFragment).add(pageLayout, target, tag).commitAllowingStateLoss();
                } else {
                    //target has been added
                    transaction.hide(currentFragment).show(target).commitAllowingStateLoss();
                }
            }
        } else {
            transaction.replace(pageLayout, target, target.getClass().getName()).commit();
        }
        // This is recorded even when nothing was committed, so it always names the last requested
        // fragment.
        currentFragmentTag = target.getClass().getName();
    }
}
