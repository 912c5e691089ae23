package com.norridor.android.ui.info;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.info.modify.AboutFragment;
import com.norridor.android.ui.info.modify.ModifyNickFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        controller = AppRun.launch();
        activity = controller.get();
        UserSession.getInstance().saveSession(activity, 5001, "s-1");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        UserSession.getInstance().logout(activity);
        server.stop();
    }

    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void aNewNickAndGenderAreSentAndShown() {
        ((ViewGroup) activity.findViewById(R.id.rg_tabs)).getChildAt(2).performClick();
        AppRun.waitUntil(() -> activity.findViewById(R.id.tv_info_motify) != null && activity.findViewById(R.id.tv_info_motify).isShown()
                && AppRun.texts(activity.getWindow().getDecorView()).contains("林小雨"));
        activity.findViewById(R.id.tv_info_motify).performClick();
        AppRun.waitUntil(() -> find(AboutFragment.class) != null);
        final AboutFragment about = find(AboutFragment.class);
        AppRun.waitUntil(() -> AppRun.texts(about.getView()).contains("林小雨"));

        about.getView().findViewById(R.id.modify_user_nick).performClick();
        AppRun.waitUntil(() -> find(ModifyNickFragment.class) != null);
        View nickScreen = find(ModifyNickFragment.class).getView();
        ((TextView) nickScreen.findViewById(R.id.edt_info_nick)).setText("  ");
        nickScreen.findViewById(R.id.layout_menu_button).performClick();
        assertEquals(activity.getString(R.string.modify_nick_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) nickScreen.findViewById(R.id.edt_info_nick)).setText("小雨新名");
        server.put("/user/nativeMyInfo/", "{\"c\":0,\"msg\":\"\",\"d\":{\"info\":{\"userId\":5001,\"nick\":\"小雨新名\",\"gender\":2}}}");
        nickScreen.findViewById(R.id.layout_menu_button).performClick();
        AppRun.waitUntil(() -> find(ModifyNickFragment.class) == null);
        assertEquals("小雨新名", server.last("/user/nativeModifyUserInfo/").params.get("nick"));
        assertEquals(activity.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        AppRun.waitUntil(() -> AppRun.texts(about.getView()).contains("小雨新名"));

        server.put("/user/nativeMyInfo/", "{\"c\":0,\"msg\":\"\",\"d\":{\"info\":{\"userId\":5001,\"nick\":\"小雨新名\",\"gender\":1}}}");
        about.getView().findViewById(R.id.modify_user_gender).performClick();
        AppRun.waitUntil(() -> about.getChildFragmentManager().findFragmentByTag("gender") != null);
        DialogFragment genders = (DialogFragment) about.getChildFragmentManager().findFragmentByTag("gender");
        final RecyclerView list = findRecycler(genders.getDialog().getWindow().getDecorView());
        AppRun.waitUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        AppRun.waitUntil(() -> "1".equals(String.valueOf(server.last("/user/nativeModifyUserInfo/").params.get("gender"))));
        AppRun.waitUntil(() -> AppRun.texts(about.getView()).contains(activity.getString(R.string.account_male)));
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
