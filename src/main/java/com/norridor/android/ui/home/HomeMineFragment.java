/*
 * Hosts the "mine" tab by swapping a child fragment: InfoFragment for a logged-in user and
 * NotLoginFragment otherwise. The choice is made when the view is created and again on every
 * account change reported to the UserSession listener, which is registered in onCreate and removed
 * in onDestroy. Reselecting the tab is forwarded to the current child when it handles reselection.
 */
package com.norridor.android.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.ui.base.ReselectListener;
import com.norridor.android.ui.base.TrackedFragment;

/**
 * 主界面中的我的界面
 */
public class HomeMineFragment extends TrackedFragment
    implements UserSession.AccountListener, ReselectListener {

  /**
   * The last child placed in the container. It is used to skip a swap when InfoFragment is already
   * showing and to forward reselection.
   */
  private Fragment currentFragment;

  public static HomeMineFragment newInstance() {
    return new HomeMineFragment();
  }

  private void updateContent() {
    // When logged in, the child is replaced only if it is not already an InfoFragment. When logged
    // out, a new NotLoginFragment is placed every time this runs.
    if (UserSession.getInstance().isLoggedIn()) {
      //已经登录 用户信息界面
      if (!(currentFragment instanceof InfoFragment)) {
        currentFragment = InfoFragment.newInstance();
        replaceFragment(currentFragment);
      }
    } else if (!UserSession.getInstance().isLoggedIn()) {
      currentFragment = NotLoginFragment.newInstance();
      replaceFragment(currentFragment);
    }
  }

  private void replaceFragment(Fragment fragment) {
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.replace(R.id.layout_me_container, fragment);
    // Each swap is added to the child back stack.
    transaction.addToBackStack(null);
    // Allowing state loss lets a swap happen even when an account change arrives after state has
    // been saved, at the cost of that transaction possibly not being restored.
    transaction.commitAllowingStateLoss();
  }

  @Override
  public void onUserInfoChanged(UserInfoData user) {
    updateContent();
  }

  @Override
  protected String getPageName() {
    return getString(R.string.tag_home_mine);
  }

  @Override
  public void onReselected() {
    if (currentFragment instanceof ReselectListener) {
      ((ReselectListener) currentFragment).onReselected();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UserSession.getInstance().addAccountListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_home_me, null);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    UserSession.getInstance().removeAccountListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    updateContent();
  }
}
