/*
 * Covers the profile editor reached from the Me tab's edit button, editing nick, gender, degree,
 * marriage, occupation and city through their screens and list dialogs. Before the tap that
 * triggers a request, tests reprogram replies with server.put. A modify reply with code 5 stands
 * for a refusal, and a new my-info reply is what the profile reloads after a change that succeeds.
 * The find, openProfile, pick and findRecycler helpers locate the showing fragment, the dialog's
 * list and its rows. Assertions read back the last recorded modify request.
 */
package com.norridor.android.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.info.modify.AboutFragment;
import com.norridor.android.ui.info.modify.ModifyCityFragment;
import com.norridor.android.ui.info.modify.ModifyNickFragment;
import com.norridor.android.ui.info.modify.ModifyOccupationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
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
        // Only the activity's top-level fragments are scanned, and one without a view counts as
        // absent, so tests can wait for null to detect a screen closing.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Me tab, then the header's edit button: the profile overview with the server's data. */
    private AboutFragment openProfile() {
        ((ViewGroup) activity.findViewById(R.id.rg_tabs)).getChildAt(2).performClick();
        // Waits until the edit button is visible and the header shows the fixture nick, meaning
        // the profile data has arrived before the tap.
        AppRun.waitUntil(() -> activity.findViewById(R.id.tv_info_motify) != null && activity.findViewById(R.id.tv_info_motify).isShown()
                && AppRun.texts(activity.getWindow().getDecorView()).contains("林小雨"));
        activity.findViewById(R.id.tv_info_motify).performClick();
        AppRun.waitUntil(() -> find(AboutFragment.class) != null);
        final AboutFragment about = find(AboutFragment.class);
        // The profile overview loads on its own, so its text is awaited separately before it is
        // returned.
        AppRun.waitUntil(() -> AppRun.texts(about.getView()).contains("林小雨"));
        return about;
    }

    @Test
    public void aNewNickAndGenderAreSentAndShown() {
        final AboutFragment about = openProfile();

        about.getView().findViewById(R.id.modify_user_nick).performClick();
        AppRun.waitUntil(() -> find(ModifyNickFragment.class) != null);
        View nickScreen = find(ModifyNickFragment.class).getView();
        ((TextView) nickScreen.findViewById(R.id.edt_info_nick)).setText("  ");
        nickScreen.findViewById(R.id.layout_menu_button).performClick();
        assertEquals(activity.getString(R.string.modify_nick_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) nickScreen.findViewById(R.id.edt_info_nick)).setText("小雨新名");
        // Queued before the save so the profile reload that follows a successful change returns
        // the new nick; the last wait in this block depends on it.
        server.put("/user/nativeMyInfo/", "{\"c\":0,\"msg\":\"\",\"d\":{\"info\":{\"userId\":5001,\"nick\":\"小雨新名\",\"gender\":2}}}");
        nickScreen.findViewById(R.id.layout_menu_button).performClick();
        // The nick screen going away is the signal that the save succeeded; only then are the
        // request and toast checked.
        AppRun.waitUntil(() -> find(ModifyNickFragment.class) == null);
        assertEquals("小雨新名", server.last("/user/nativeModifyUserInfo/").params.get("nick"));
        assertEquals(activity.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        AppRun.waitUntil(() -> AppRun.texts(about.getView()).contains("小雨新名"));

        // Set before the gender dialog opens so the reload after the pick reports gender 1 and the
        // row shows the male label.
        server.put("/user/nativeMyInfo/", "{\"c\":0,\"msg\":\"\",\"d\":{\"info\":{\"userId\":5001,\"nick\":\"小雨新名\",\"gender\":1}}}");
        about.getView().findViewById(R.id.modify_user_gender).performClick();
        // The gender dialog lives in the profile fragment's child manager under the tag "gender",
        // not in the activity's manager that find searches.
        AppRun.waitUntil(() -> about.getChildFragmentManager().findFragmentByTag("gender") != null);
        DialogFragment genders = (DialogFragment) about.getChildFragmentManager().findFragmentByTag("gender");
        final RecyclerView list = findRecycler(genders.getDialog().getWindow().getDecorView());
        AppRun.waitUntil(() -> list.getChildCount() == 2);
        // The first of the two rows is expected to be sent as gender 1.
        list.getChildAt(0).performClick();
        // String.valueOf turns a missing parameter into "null", so the nick request still recorded
        // as last keeps the condition false until the gender request arrives.
        AppRun.waitUntil(() -> "1".equals(String.valueOf(server.last("/user/nativeModifyUserInfo/").params.get("gender"))));
        AppRun.waitUntil(() -> AppRun.texts(about.getView()).contains(activity.getString(R.string.account_male)));
    }

    /** Taps a row of the list dialog that the profile row opens. */
    private void pick(AboutFragment about, int row, String tag, int position) {
        about.getView().findViewById(row).performClick();
        AppRun.waitUntil(() -> about.getChildFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) about.getChildFragmentManager().findFragmentByTag(tag);
        final RecyclerView list = findRecycler(dialog.getDialog().getWindow().getDecorView());
        AppRun.waitUntil(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
    }

    @Test
    public void degreeAndMarriagePicksAreSentOneBasedAndShownAndAFailureIsToldWithItsCode() {
        final AboutFragment about = openProfile();
        // The fixture profile starts with this degree label, which confirms the overview shows
        // server data before any edit.
        assertTrue(AppRun.texts(about.getView()).contains("高中/中专"));

        // A reply with code 5 makes the change fail; the failure toast is the modify_failed string
        // formatted with that code.
        server.put("/user/nativeModifyUserInfo/", "{\"c\":5,\"msg\":\"\",\"d\":null}");
        // Row index 3 is expected to be sent as education 4, one above the index.
        pick(about, R.id.modify_user_degree, "degree", 3);
        AppRun.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(activity.getString(R.string.modify_failed, 5)));
        assertEquals("4", String.valueOf(server.last("/user/nativeModifyUserInfo/").params.get("education")));

        server.put("/user/nativeModifyUserInfo/", "{\"c\":0,\"msg\":\"\",\"d\":null}");
        // The success reply and a reload with education 4 and marriage 3 are both queued, so after
        // the marriage pick the overview shows the degree and marriage labels for those values.
        server.put("/user/nativeMyInfo/", "{\"c\":0,\"msg\":\"\",\"d\":{\"info\":{\"userId\":5001,\"nick\":\"林小雨\",\"education\":4,\"marriage\":3}}}");
        // Row index 2 is sent as marriage 3, following the same one-based rule as the degree.
        pick(about, R.id.modify_user_marriage, "marriage", 2);
        AppRun.waitUntil(() -> "3".equals(String.valueOf(server.last("/user/nativeModifyUserInfo/").params.get("marriage")))
                && activity.getString(R.string.modify_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5001", String.valueOf(server.last("/user/nativeModifyUserInfo/").params.get("userId")));
        assertEquals("s-1", server.last("/user/nativeModifyUserInfo/").params.get("sessionId"));
        AppRun.waitUntil(() -> AppRun.texts(about.getView()).contains("本科\n") && AppRun.texts(about.getView()).contains("已婚\n"));
    }

    @Test
    public void anOccupationIsSentByItsIdAndTheScreenClosesOnlyWhenTheServerTakesIt() {
        final AboutFragment about = openProfile();
        about.getView().findViewById(R.id.modify_user_occupation).performClick();
        AppRun.waitUntil(() -> find(ModifyOccupationFragment.class) != null);
        ListView list = (ListView) find(ModifyOccupationFragment.class).getView().findViewById(R.id.lv_fragment_info_occupation_main);
        server.put("/user/nativeModifyUserInfo/", "{\"c\":5,\"msg\":\"\",\"d\":null}");
        // Clearing toasts first makes the non-null toast check below wait for the toast caused by
        // this tap, not one left from opening the screen.
        ShadowToast.reset();
        // Rows are built through the adapter with no convertView rather than read from the
        // laid-out list, and clicked directly. The last row is sent as occupation 1 and the first
        // as 2, so the value comes from the item's id, not its position.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        AppRun.waitUntil(() -> server.last("/user/nativeModifyUserInfo/") != null && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("1", String.valueOf(server.last("/user/nativeModifyUserInfo/").params.get("occupation")));
        // After the refusal the occupation screen must still be open.
        assertTrue(find(ModifyOccupationFragment.class) != null);

        server.put("/user/nativeModifyUserInfo/", "{\"c\":0,\"msg\":\"\",\"d\":null}");
        server.put("/user/nativeMyInfo/", "{\"c\":0,\"msg\":\"\",\"d\":{\"info\":{\"userId\":5001,\"nick\":\"林小雨\",\"occupation\":2}}}");
        list.getAdapter().getView(0, null, list).performClick();
        // After the accepted change the screen closes, and the overview then shows the first entry
        // of the occupation array for the reloaded occupation 2.
        AppRun.waitUntil(() -> find(ModifyOccupationFragment.class) == null);
        assertEquals("2", String.valueOf(server.last("/user/nativeModifyUserInfo/").params.get("occupation")));
        String first = activity.getResources().getStringArray(R.array.occupationArr)[0];
        AppRun.waitUntil(() -> AppRun.texts(about.getView()).contains(first + "\n"));
    }

    @Test
    public void theCityPickerWithoutItsTableGoesBackAndSendsNothing() {
        final AboutFragment about = openProfile();
        about.getView().findViewById(R.id.modify_user_city).performClick();
        // Runs tasks posted to the main looper so the tap's outcome has settled. The city screen
        // must not remain, the overview must be resumed again, and no modify request may have been
        // sent.
        ShadowLooper.idleMainLooper();
        assertNull(find(ModifyCityFragment.class));
        assertTrue(about.isResumed());
        assertNull(server.last("/user/nativeModifyUserInfo/"));
    }

    /**
     * Depth-first search that returns the first RecyclerView in child order, or null when the tree
     * holds none.
     */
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
