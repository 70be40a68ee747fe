package org.belsaria.pashanhu.uikit.activity.photo;

import android.support.v7.app.AppCompatActivity;

public class PickPhotoActivity extends AppCompatActivity {

    public PickPhotoActivity() {
        super();
    }

    public static void start() {

    }

}
