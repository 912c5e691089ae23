/*
 * Drives the rebind flow for a user who already has a bound mobile. The user first retypes and
 * verifies the old number with an SMS code, then enters a new number and confirms it with a second
 * code. setUp makes the stub profile report the full number 13800138000, and each step of the test
 * checks the request the stub ApiServer recorded. The shared page helper waits for each fragment's
 * view before the test types into it. tearDown logs out and stops the server.
 */
package com.norridor.android.ui.rebindmobile;

import static com.norridor.android.AppRun.findAdded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.account.AccountCenterJobTest;
import com.norridor.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.ApiServer;

/** Rebinding a mobile: the old number and its SMS code, then the new number and its code. */
@RunWith(RobolectricTestRunner.class)
public class RebindMobileJobTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        String info = new String(Files.readAllBytes(Paths.get("stubs/server-data/user/nativeMyInfo.json")), StandardCharsets.UTF_8);
        // The stub's masked number becomes the full 13800138000. This is the number the user must
        // retype on the old-number page, and having a bound mobile is what sends the
        // account-centre tap into RebindOldMobileFragment.
        server.put("/user/nativeMyInfo/", info.replace("\"mobile\":\"138****8000\"", "\"mobile\":\"13800138000\""));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    /**
     * page waits until a fragment of the given class is added and its view exists, then returns
     * that view. The view check matters because a fragment is added before its view is created.
     * The bound is the support-library Fragment, the kind findAdded works with here.
     */
    private static <T extends android.support.v4.app.Fragment> View page(final MainActivity activity, final Class<T> cls) {
        AppRun.waitUntil(() -> findAdded(activity, cls) != null && findAdded(activity, cls).getView() != null);
        return findAdded(activity, cls).getView();
    }

    @Test
    public void theOldNumberIsVerifiedBeforeTheNewOneIsBound() {
        final MainActivity activity = AccountCenterJobTest.openAccountCenter();
        activity.findViewById(R.id.layout_accountcenter_bindmobile).performClick();
        View old = page(activity, RebindOldMobileFragment.class);
        ((EditText) old.findViewById(R.id.edt_rebind_mobile_current_mobile)).setText("13900001111");
        old.findViewById(R.id.btn_rebind_mobile_old_getsms).performClick();
        AppRun.waitUntil(() -> true);
        // 13900001111 differs from the bound 13800138000, so no SMS request goes out and the flow
        // stays on the old-number page.
        assertNull(server.last("/user/nativeSendMessage/"));
        ((EditText) old.findViewById(R.id.edt_rebind_mobile_current_mobile)).setText("13800138000");
        old.findViewById(R.id.btn_rebind_mobile_old_getsms).performClick();

        View verify = page(activity, RebindVerifyOldMobileFragment.class);
        // Retyping the bound number exactly sends the code to that number and moves on to the
        // verify page.
        assertEquals("13800138000", server.last("/user/nativeSendMessage/").params.get("mobile"));
        ((EditText) verify.findViewById(R.id.edt_captcha)).setText("111111");
        verify.findViewById(R.id.btn_rebind_mobile_old_verify).performClick();

        View fresh = page(activity, RebindNewMobileFragment.class);
        // The old number's code is checked through nativeVerifyMobile before the new-number page
        // is shown.
        assertEquals("111111", server.last("/user/nativeVerifyMobile/").params.get("code"));
        ((EditText) fresh.findViewById(R.id.edt_rebind_mobile_current_mobile)).setText("13900002222");
        fresh.findViewById(R.id.btn_rebind_mobile_new_getsms).performClick();

        View confirm = page(activity, RebindMobileConfirmFragment.class);
        // The second code goes to the new number, not to the one still bound.
        assertEquals("13900002222", server.last("/user/nativeSendMessage/").params.get("mobile"));
        ((EditText) confirm.findViewById(R.id.edt_captcha)).setText("222222");
        confirm.findViewById(R.id.btn_rebind_mobile_new_confirm).performClick();
        AppRun.waitUntil(() -> findAdded(activity, BindMobileResultFragment.class) != null);
        // The new number and its code travel together in a single nativeRebindMobile request. The
        // flow ends on the same BindMobileResultFragment that the plain bind flow uses.
        assertEquals("13900002222", server.last("/user/nativeRebindMobile/").params.get("mobile"));
        assertEquals("222222", server.last("/user/nativeRebindMobile/").params.get("code"));
    }
}
