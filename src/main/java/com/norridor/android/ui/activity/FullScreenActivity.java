/*
 * Hosts one fragment full screen. The fragment is chosen at launch by the class name in the
 * "fragmentName" extra, with arguments from "fragmentBundle". It is added only on first creation;
 * after recreation the fragment manager restores it. The activity finishes when the fragment calls
 * onFullScreen through FullScreenCallback or when back is pressed, so it never sits with an empty
 * container.
 */
package com.norridor.android.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.norridor.android.R;
import com.norridor.android.listener.FullScreenCallback;

public class FullScreenActivity extends FragmentActivity implements FullScreenCallback {

    private void showFragment(Fragment fragment) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.activity_fullscreen_container, fragment, "fullScreen");
        fragmentTransaction.addToBackStack(null);
        // Allowing state loss lets the commit run even after state was saved, at the risk that the
        // transaction is not restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onFullScreen() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // super pops the back-stack entry added in showFragment. Without the finish() call that
        // follows, an empty container would remain.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Fragment.instantiate loads the class by name through reflection and throws if the
            // name is null or unknown.
            Fragment fragment = Fragment.instantiate(this, intent.getStringExtra("fragmentName"), intent.getBundleExtra("fragmentBundle"));
            showFragment(fragment);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.blue_tab_home));
        }
    }
}
