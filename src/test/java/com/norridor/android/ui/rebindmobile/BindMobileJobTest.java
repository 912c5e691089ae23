/*
 * Drives the account centre's bind-mobile flow end to end against the stub ApiServer. setUp serves
 * a profile whose mobile is blank. The test then goes from the get-code page to the confirm page
 * to the result page, and at each step checks the requests the server recorded. tearDown logs the
 * shared UserSession out and stops the server, so every test starts logged out against a fresh
 * server.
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

/** Binding a mobile from the account centre: number, SMS code, result. */
@RunWith(RobolectricTestRunner.class)
public class BindMobileJobTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        String info = new String(Files.readAllBytes(Paths.get("stubs/server-data/user/nativeMyInfo.json")), StandardCharsets.UTF_8);
        // The stub profile's masked number is replaced with an empty string, and that blank mobile
        // is what makes the account-centre tap open BindMobileGetCodeFragment. If the stub lacks
        // that exact text, String.replace changes nothing and the profile keeps its number.
        server.put("/user/nativeMyInfo/", info.replace("\"mobile\":\"138****8000\"", "\"mobile\":\"\""));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    @Test
    public void aMobileIsBoundWithTheSmsCodeAndABlankCodeIsNotSent() {
        final MainActivity activity = AccountCenterJobTest.openAccountCenter();
        activity.findViewById(R.id.layout_accountcenter_bindmobile).performClick();
        // The wait is for the fragment's view as well as the fragment itself, because an added
        // fragment has a null getView until its view is created.
        AppRun.waitUntil(() -> findAdded(activity, BindMobileGetCodeFragment.class) != null
                && findAdded(activity, BindMobileGetCodeFragment.class).getView() != null);
        View page = findAdded(activity, BindMobileGetCodeFragment.class).getView();
        ((EditText) page.findViewById(R.id.edt_bind_mobile_input_mobile)).setText("13900001111");
        page.findViewById(R.id.btn_bind_mobile_getcode).performClick();
        AppRun.waitUntil(() -> findAdded(activity, BindMobileConfirmFragment.class) != null
                && findAdded(activity, BindMobileConfirmFragment.class).getView() != null);
        // The confirm page appears only after the code request; that request carries the number
        // typed on the first page.
        assertEquals("13900001111", server.last("/user/nativeSendMessage/").params.get("mobile"));

        View confirm = findAdded(activity, BindMobileConfirmFragment.class).getView();
        // This first confirm tap happens with the captcha field still empty.
        confirm.findViewById(R.id.btn_bind_mobile_confirm_button).performClick();
        AppRun.waitUntil(() -> true);
        // A blank code must never reach the server, so no nativeBindMobile request may be recorded
        // yet.
        assertNull(server.last("/user/nativeBindMobile/"));
        ((EditText) confirm.findViewById(R.id.edt_captcha)).setText("123456");
        confirm.findViewById(R.id.btn_bind_mobile_confirm_button).performClick();
        AppRun.waitUntil(() -> findAdded(activity, BindMobileResultFragment.class) != null);
        // After typing, the same button sends the typed code and the flow ends on
        // BindMobileResultFragment.
        assertEquals("123456", server.last("/user/nativeBindMobile/").params.get("code"));
    }
}
