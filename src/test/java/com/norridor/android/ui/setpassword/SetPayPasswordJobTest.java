/*
 * Drives setting a pay password through MainActivity under Robolectric against the ApiServer.
 * setUp serves the user info with the bound mobile written out in full. The test types another
 * number and checks that no confirm page opens. It then types the bound number, fills in the SMS
 * code and password, and checks the mobile and code in the last change request the server got.
 */
package com.norridor.android.ui.setpassword;

import static com.norridor.android.AppRun.findAdded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.account.AccountCenterJobTest;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.setpassword.pay.SetPasswordPayMobileFragment;
import com.norridor.android.ui.setpassword.pay.SetPayPasswordConfirmFragment;
import com.norridor.android.ui.setpassword.pay.SetPayPasswordResultFragment;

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

/** Setting a pay password: the bound mobile, then the SMS code and the password. */
@RunWith(RobolectricTestRunner.class)
public class SetPayPasswordJobTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // The path is relative, so it resolves against the working directory, and the test needs
        // the stubs folder reachable from there.
        String info = new String(Files.readAllBytes(Paths.get("stubs/server-data/user/nativeMyInfo.json")), StandardCharsets.UTF_8);
        // Only this exact masked text is replaced; if the fixture writes the mobile any other way,
        // the info is served unchanged and the bound mobile stays masked.
        server.put("/user/nativeMyInfo/", info.replace("\"mobile\":\"138****8000\"", "\"mobile\":\"13800138000\""));
    }

    @After
    public void tearDown() {
        // Clears the user from the UserSession instance that getInstance hands out to every test,
        // so no login carries into the next one.
        UserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    @Test
    public void aPayPasswordIsSetForTheBoundMobileOnly() {
        final MainActivity activity = AccountCenterJobTest.openAccountCenter();
        activity.findViewById(R.id.layout_accountcenter_resetpwd_pay).performClick();
        // Checks the view too, since the fragment can be added before its view exists, and getView
        // would then return null.
        AppRun.waitUntil(() -> findAdded(activity, SetPasswordPayMobileFragment.class) != null
                && findAdded(activity, SetPasswordPayMobileFragment.class).getView() != null);
        View page = findAdded(activity, SetPasswordPayMobileFragment.class).getView();
        ((EditText) page.findViewById(R.id.edt_set_password_pay_input_mobile)).setText("13900001111");
        page.findViewById(R.id.tv_set_password_pay_input_btn).performClick();
        // The condition is already true, so the null check below runs without waiting for a
        // confirm page that is not expected.
        AppRun.waitUntil(() -> true);
        assertNull(findAdded(activity, SetPayPasswordConfirmFragment.class));

        ((EditText) page.findViewById(R.id.edt_set_password_pay_input_mobile)).setText("13800138000");
        page.findViewById(R.id.tv_set_password_pay_input_btn).performClick();
        AppRun.waitUntil(() -> findAdded(activity, SetPayPasswordConfirmFragment.class) != null
                && findAdded(activity, SetPayPasswordConfirmFragment.class).getView() != null);
        View confirm = findAdded(activity, SetPayPasswordConfirmFragment.class).getView();
        ((EditText) confirm.findViewById(R.id.edt_captcha)).setText("654321");
        ((EditText) confirm.findViewById(R.id.edt_set_password_pay_confirm_password)).setText("pay12345");
        confirm.findViewById(R.id.tv_set_password_pay_confirm_btn).performClick();
        AppRun.waitUntil(() -> findAdded(activity, SetPayPasswordResultFragment.class) != null);
        assertNotNull(server.last("/user/nativeChangePayPassword/"));
        // Both values are exactly what was typed: the bound mobile, and the code entered on the
        // confirm page.
        assertEquals("13800138000", server.last("/user/nativeChangePayPassword/").params.get("mobile"));
        assertEquals("654321", server.last("/user/nativeChangePayPassword/").params.get("code"));
    }
}
