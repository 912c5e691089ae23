/*
 * Single host screen that shows one of five fragments, chosen by the integer "fragmentType" extra.
 * Each static start method sets KEY_STYLE 1, the type number and, where needed, a user or subject
 * id. onCreate reads the type, and showFragmentOfType adds the matching fragment to
 * R.id.dummyContent. Only the home fragment (type 0) is kept in currentFragment, so only it can
 * intercept the back key through BackHandlingFragment.
 */
package com.norridor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norridor.android.R;
import com.norridor.android.fragment.HomeFragment;
import com.norridor.android.fragment.SubjectFragment;
import com.norridor.android.fragment.community.CommunityFragment;
import com.norridor.android.fragment.community.MedalsFragment;
import com.norridor.android.fragment.community.MyLikeAppsFragment;

public class CommonDetailActivity extends BaseActivity {

    /**
     * Set only for type 0; for the other types it stays null, and back goes straight to the
     * default handling.
     */
    private Fragment currentFragment;

    /**
     * Sends no user id; type 0 does not read one.
     */
    public static void startDefault(Context context) {
        Intent intent = new Intent(context, CommonDetailActivity.class);
        intent.putExtra("KEY_STYLE", 1);
        intent.putExtra("fragmentType", 0);
        context.startActivity(intent);
    }

    public static void startMyLikes(Context context, int userId) {
        Intent intent = new Intent(context, CommonDetailActivity.class);
        intent.putExtra("KEY_STYLE", 1);
        intent.putExtra("USERID", userId);
        intent.putExtra("fragmentType", 1);
        context.startActivity(intent);
    }

    public static void startMedals(Context context, int userId) {
        Intent intent = new Intent(context, CommonDetailActivity.class);
        intent.putExtra("KEY_STYLE", 1);
        intent.putExtra("USERID", userId);
        intent.putExtra("fragmentType", 2);
        context.startActivity(intent);
    }

    public static void startCommunity(Context context, int userId) {
        Intent intent = new Intent(context, CommonDetailActivity.class);
        intent.putExtra("KEY_STYLE", 1);
        intent.putExtra("USERID", userId);
        intent.putExtra("fragmentType", 3);
        context.startActivity(intent);
    }

    public static void startSubject(Context context, int subjectId) {
        Intent intent = new Intent(context, CommonDetailActivity.class);
        intent.putExtra("KEY_STYLE", 1);
        intent.putExtra("fragmentType", 4);
        intent.putExtra("subjectId", subjectId);
        context.startActivity(intent);
    }

    /**
     * Returns 0 when the intent or the extra is absent; types 1 to 3 treat 0 as no user.
     */
    private int getUserId() {
        return getIntent() != null ? getIntent().getIntExtra("USERID", 0) : 0;
    }

    private int getSubjectId() {
        return getIntent() != null ? getIntent().getIntExtra("subjectId", 0) : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        int fragmentType = getIntent().getIntExtra("fragmentType", 0);
        showFragmentOfType(fragmentType);
    }

    /**
     * Mapping: 0 is home; 1 liked apps, 2 medals and 3 community, each checked for a non-zero user
     * id; 4 is a subject by subjectId. Any other value adds nothing and leaves the container
     * empty.
     */
    private void showFragmentOfType(int type) {
        switch (type) {
            case 0:
                currentFragment = HomeFragment.newInstance();
                addFragment(currentFragment);
                break;
            case 1:
                if (getUserId() == 0) closeActivity();
                addFragment(MyLikeAppsFragment.newInstance(getString(R.string.title_my_like_apps), getUserId()));
                break;
            case 2:
                if (getUserId() == 0) closeActivity();
                addFragment(MedalsFragment.newInstance(getString(R.string.title_my_medals), getUserId()));
                break;
            case 3:
                if (getUserId() == 0) closeActivity();
                addFragment(CommunityFragment.newInstance(getString(R.string.title_my_community), getUserId()));
                break;
            case 4:
                addFragment(SubjectFragment.newInstance(getSubjectId()));
                break;
            default:
                break;
        }
    }

    private void addFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the add go through even if the activity state has already
        // been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.dummyContent, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back is offered first to currentFragment when it implements BackHandlingFragment; true
        // from handleBackPressed consumes the press.
        if (currentFragment != null) {
            if (currentFragment instanceof BackHandlingFragment) {
                if (((BackHandlingFragment) currentFragment).handleBackPressed()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

}
