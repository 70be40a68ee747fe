/*
 * Sets up and opens the photo picker screen. The builder collects the options, and build() stores
 * its callback in one static slot and starts PickPhotoActivity with the options as extras. The
 * picker later calls onPhotoPicked, which hands the chosen paths to that stored callback. Because
 * all builders share the slot, a second build() before the first picker answers replaces the first
 * callback.
 */
package com.wq.photo.widget;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.belsaria.pashanhu.uikit.activity.photo.PickPhotoActivity;

/**
 * Options of the photo picker. build() opens the picker screen; the paths it picks come back as a
 * PhotoPickedEvent, which is handed to the callback of the last build().
 */
public class PickConfig {
    public static final int MODE_SINGLE_PICK = 1;
    public static final int MODE_MULTIP_PICK = 2;

    public static final String EXTRA_MAX_PICK_SIZE = "pick_max_size";
    public static final String EXTRA_PICK_MODE = "pick_mode";
    public static final String EXTRA_SPAN_COUNT = "pick_span_count";
    public static final String EXTRA_NEED_CAMERA = "pick_need_camera";

    private static IPhotoPickedCallback sCallback;

    public interface IPhotoPickedCallback {
        void onPhotoPicked(ArrayList<String> paths);
    }

    /**
     * Called by the picker screen with what the user picked. The callback is used once.
     */
    public static void onPhotoPicked(PhotoPickedEvent event) {
        // The slot is read and cleared before the call. A callback that starts a new picker from
        // inside onPhotoPicked therefore keeps its new callback instead of having it wiped
        // afterwards.
        IPhotoPickedCallback callback = sCallback;
        sCallback = null;
        if (callback != null) {
            callback.onPhotoPicked(event.results);
        }
    }

    public static class Builder {
        private Context context;
        /**
         * Defaults are up to 9 picks, single-pick mode, span count 3 and needCamera false, unless
         * the setters change them.
         */
        private int maxPickSize = 9;
        private int pickMode = MODE_SINGLE_PICK;
        private int spanCount = 3;
        private boolean needCamera;
        private IPhotoPickedCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder maxPickSize(int maxPickSize) {
            this.maxPickSize = maxPickSize;
            return this;
        }

        public Builder isneedcamera(boolean needCamera) {
            this.needCamera = needCamera;
            return this;
        }

        public Builder spanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public Builder pickMode(int pickMode) {
            this.pickMode = pickMode;
            return this;
        }

        public Builder responseCallback(IPhotoPickedCallback callback) {
            this.callback = callback;
            return this;
        }

        public PickConfig build() {
            sCallback = callback;
            Intent intent = new Intent(context, PickPhotoActivity.class);
            intent.putExtra(EXTRA_MAX_PICK_SIZE, maxPickSize);
            intent.putExtra(EXTRA_PICK_MODE, pickMode);
            intent.putExtra(EXTRA_SPAN_COUNT, spanCount);
            intent.putExtra(EXTRA_NEED_CAMERA, needCamera);
            // Starting an Activity from a context that is not an Activity, such as the application
            // context, needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // The returned PickConfig holds none of the options; the result only arrives through
            // the callback.
            return new PickConfig();
        }
    }
}
