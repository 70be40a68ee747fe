/*
 * A menu entry: a view plus the origin and target points it moves between. The Builder fills unset
 * values with defaults and, when the parent is a FrameLayout, builds layout params that centre the
 * view on the origin. The private constructor adds the view to the parent, so creating an item
 * attaches it. setPosition later re-centres the view by rewriting its margins.
 */
package org.belsaria.pashanhu.common.widget.circular_action_menu;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CircularMenuItem {
    public View mItemView;
    public ViewGroup mParentView;
    public Point mOriginPoint;
    public Point mTargetPoint;
    public float mRotateAngle;

    private CircularMenuItem(View itemView, ViewGroup parentView, Point originPoint, Point targetPoint, float rotateAngle, ViewGroup.LayoutParams layoutParams){
        this.mItemView = itemView;
        this.mParentView = parentView;
        this.mOriginPoint = originPoint;
        this.mTargetPoint = targetPoint;
        this.mRotateAngle = rotateAngle;

        mParentView.addView(mItemView,layoutParams);
    }

    /**
     * Centres the view on the point using its current laid-out size: a 100x100 view at (200, 300)
     * gets left and top margins of 150 and 250. For parents whose params are not FrameLayout
     * params, the params are only reassigned, so the view does not move.
     */
    public void setPosition(Point point){
        final ViewGroup.LayoutParams params = mItemView.getLayoutParams();
        if(params instanceof FrameLayout.LayoutParams){
            ((FrameLayout.LayoutParams)params).setMargins(point.x - mItemView.getWidth() / 2, point.y - mItemView.getHeight() / 2, 0, 0);
        }
        mItemView.setLayoutParams(params);
    }
    public void removeFromParent(){
        mParentView.removeView(mItemView);
    }


    public static class Builder {
        private View itemView;
        private ViewGroup parentView;
        private Point originPoint;
        private Point targetPoint;
        private int width;
        private int height;
        private float rotateAngle;

        public Builder(View view, ViewGroup viewGroup){
            itemView = view;
            parentView = viewGroup;
        }

        public Builder setOriginPoint(Point originPoint) {
            this.originPoint = originPoint;
            return this;
        }
        public Builder setTargetPoint(Point targetPoint) {
            this.targetPoint = targetPoint;
            return this;
        }
        public Builder setRotateAngle(float rotateAngle) {
            this.rotateAngle = rotateAngle;
            return this;
        }
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }
        /**
         * Zero or null means unset, so an explicit zero width, height or angle is replaced by 100,
         * 100 or 720, and missing points become (0, 0).
         */
        public CircularMenuItem create(){
            if(this.originPoint == null){
                this.originPoint = new Point(0, 0);
            }
            if(this.targetPoint == null){
                this.targetPoint = new Point(0, 0);
            }
            if(this.rotateAngle == 0){
                this.rotateAngle = 720;
            }
            if(this.width == 0){
                this.width = 100;
            }
            if(this.height == 0){
                this.height = 100;
            }
            ViewGroup.LayoutParams params = null;
            if(parentView instanceof FrameLayout){
                // Same centring as setPosition, but it uses the requested size because the view is
                // not attached yet: origin (50, 80) with the default 100x100 gives margins 0 and
                // 30.
                params = new FrameLayout.LayoutParams(width, height);
                ((FrameLayout.LayoutParams)params).setMargins(originPoint.x - width / 2, originPoint.y - height / 2, 0, 0);
            } else {
                // Other parents get only the size, so the origin point is not applied.
                params = new ViewGroup.LayoutParams(width, height);
            }
            return new CircularMenuItem(itemView, parentView, originPoint, targetPoint, rotateAngle, params);
        }
    }
}
