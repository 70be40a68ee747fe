/*
 * Pull-to-refresh container that does not start a refresh while a nested ScrollView, RecyclerView
 * or GridView can still scroll up. Each canChildScrollUp call walks the child tree to find those
 * views and keeps them in fields. It then checks each in turn before falling back to the base
 * check. increaseTriggerStartOffset enlarges the drag distance needed before the gesture is taken.
 */
package org.belsaria.pashanhu.common.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;

import java.lang.reflect.Field;

public class JMFSwipeRefreshLayout extends SwipeRefreshLayout {
    private ScrollView scrollView;
    private GridView mGridView;
    private RecyclerView recyclerView;

    public JMFSwipeRefreshLayout(Context context){
        super(context);
    }

    public JMFSwipeRefreshLayout(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    /**
     * Reads the base class's private mTouchSlop by reflection and sets it to ten times the scaled
     * touch slop, so 8 px becomes 80 px. If the field is absent or inaccessible, the stack trace
     * is printed and the slop stays unchanged.
     */
    public void increaseTriggerStartOffset(){

        try{
            Field touchSlopField = SwipeRefreshLayout.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int oldTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            touchSlopField.setInt(this, oldTouchSlop * 10);
        } catch(NoSuchFieldException e){
            e.printStackTrace();
        } catch(IllegalAccessException e){
            e.printStackTrace();
        }
    }
    @Override
    public boolean canChildScrollUp() {
        findScrollView(this);
        if (scrollView != null && scrollView.getScrollY() > 0) {
            Log.v("DEBUG", "scrollView: " + scrollView.getScrollY());
            return true;
        }
        // If the list can still scroll up, it is scrolled down, so a pull should
        // scroll it rather than refresh.
        if (recyclerView != null && recyclerView.canScrollVertically(-1)){
            return true;
        }
        if (mGridView != null && mGridView.canScrollVertically(-1)) {
            Log.v("DEBUG", "GridView: " + mGridView.getScrollY());
            return true;
        }
        return super.canChildScrollUp();
    }

    /**
     * Depth-first search that stores a matching view in its field. break ends only the current
     * group's loop, so outer levels keep scanning later siblings, and a field found earlier is
     * never cleared.
     */
    public void findScrollView(ViewGroup viewGroup) {
        View view;
        int size = viewGroup.getChildCount();
        for(int i = 0; i < size; i ++) {
            view = viewGroup.getChildAt(i);
            if (view instanceof ScrollView) {
                scrollView = (ScrollView) view;
                break;
            } else if (view instanceof RecyclerView) {
                recyclerView = (RecyclerView) view;
                break;
            } else if (view instanceof GridView) {
                mGridView = (GridView) view;
                break;
            } else if (view instanceof ViewGroup) {
                findScrollView((ViewGroup) view);
            }
        }

    }
    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
    }
}
