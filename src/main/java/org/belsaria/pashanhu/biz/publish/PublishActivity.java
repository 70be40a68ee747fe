/*
 * Hosts one publish page, chosen by the "fragment" extra, and forwards the action-bar publish item
 * and the back key to it. onCreate reads the extra and builds the fragment. For the topic page,
 * the owner extras are copied into the fragment's arguments. The publish menu item calls
 * mFragment.publish(). Back calls mFragment.onBackPressed() instead of the default, so the page
 * decides when the activity finishes.
 */
package org.belsaria.pashanhu.biz.publish;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.analytics.AnalyticsActivity;
import org.belsaria.pashanhu.common.fragment.BaseFragment;

public class PublishActivity extends AnalyticsActivity implements BaseFragment.OnFragmentInteractionListener {
    public static final String TAG = PublishActivity.class.getName();
    private String mFragmentName;
    private PublishFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_post);
        // Holds a fragment class name; initFragment compares it against the two publish fragment
        // classes and also uses it as the fragment tag.
        mFragmentName = getIntent().getStringExtra("fragment");
        initFragment();
    }


    private void initFragment() {
        if (mFragmentName.equals(PublishTopicFragment.class.getName())) {
            mFragment = new PublishTopicFragment();
            Intent intent = getIntent();
            // A missing owner type falls back to OwnerType.NONE and a missing id falls back to an
            // empty string, so the topic fragment always receives both keys.
            String ownerType = intent.getStringExtra("owner_type") == null ? PublishService.OwnerType.NONE : intent.getStringExtra("owner_type");
            String ownerId = intent.getStringExtra("owner_id") == null ? "" : intent.getStringExtra("owner_id");
            Bundle bundle = new Bundle();
            bundle.putString("owner_type", ownerType);
            bundle.putString("owner_id", ownerId);
            mFragment.setArguments(bundle);
        } else if (mFragmentName.equals(PublishMomentFragment.class.getName())) {
            mFragment = new PublishMomentFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, mFragment, mFragmentName).commit();
    }


    @Override
    public void setPageTitle(String title) {
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_posts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_posts) {
            mFragment.publish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called here; the base PublishFragment finishes the activity, and the moment
        // page recycles its bitmaps first.
        mFragment.onBackPressed();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

}
