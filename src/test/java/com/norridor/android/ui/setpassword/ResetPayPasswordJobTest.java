/*
 * Resets a pay password that is already set. The user must type the bound mobile to get a code,
 * then enter that code with a new password. setUp edits the profile stub in two places: it gives a
 * full bound number and sets payPassword to 1. The test checks that an empty mobile and a refused
 * password make no progress, and that the accepted request carries both the code and the mobile.
 * tearDown logs out and stops the server.
 */
package com.norridor.android.ui.setpassword;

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
import com.norridor.android.ui.setpassword.pay.ResetPayPasswordConfirmFragment;
import com.norridor.android.ui.setpassword.pay.ResetPayPasswordFragment;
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

/** Resetting a pay password that is already set: the bound mobile, then the SMS code and the new password. */
@RunWith(RobolectricTestRunner.class)
public class ResetPayPasswordJobTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        String info = new String(Files.readAllBytes(Paths.get("stubs/server-data/user/nativeMyInfo.json")), StandardCharsets.UTF_8);
        // The profile gets the full number the user must type, and payPassword becomes 1. Both
        // replacements do nothing if the stub lacks that exact text.
        server.put("/user/nativeMyInfo/", info.replace("\"mobile\":\"138****8000\"", "\"mobile\":\"13800138000\"")
                .replace("\"payPassword\":0", "\"payPassword\":1"));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    @Test
    public void aPayPasswordIsResetWithTheCodeSentToTheBoundMobile() {
        final MainActivity activity = AccountCenterJobTest.openAccountCenter();
        activity.findViewById(R.id.layout_accountcenter_resetpwd_pay).performClick();
        AppRun.waitUntil(() -> findAdded(activity, ResetPayPasswordFragment.class) != null
                && findAdded(activity, ResetPayPasswordFragment.class).getView() != null);
        View page = findAdded(activity, ResetPayPasswordFragment.class).getView();
        page.findViewById(R.id.tv_reset_password_pay_input_btn).performClick();
        AppRun.waitUntil(() -> true);
        // With the mobile field still empty, the tap does not open the confirm page.
        assertNull(findAdded(activity, ResetPayPasswordConfirmFragment.class));

        ((EditText) page.findViewById(R.id.edt_reset_password_pay_input_mobile)).setText("13800138000");
        page.findViewById(R.id.tv_reset_password_pay_input_btn).performClick();
        AppRun.waitUntil(() -> findAdded(activity, ResetPayPasswordConfirmFragment.class) != null
                && server.last("/user/nativeSendMessage/") != null);
        assertEquals("13800138000", server.last("/user/nativeSendMessage/").params.get("mobile"));

        View confirm = findAdded(activity, ResetPayPasswordConfirmFragment.class).getView();
        ((EditText) confirm.findViewById(R.id.edt_captcha)).setText("765432");
        ((EditText) confirm.findViewById(R.id.edt_reset_password_pay_confirm_new)).setText("pay 1234");
        confirm.findViewById(R.id.tv_reset_password_pay_confirm_btn).performClick();
        AppRun.waitUntil(() -> true);
        // pay 1234 and pay12345 are both eight characters long and differ only by the space. So
        // the first is refused for its space, not its length, and no change request is sent.
        assertNull(server.last("/user/nativeChangePayPassword/"));

        ((EditText) confirm.findViewById(R.id.edt_reset_password_pay_confirm_new)).setText("pay12345");
        confirm.findViewById(R.id.tv_reset_password_pay_confirm_btn).performClick();
        AppRun.waitUntil(() -> findAdded(activity, SetPayPasswordResultFragment.class) != null);
        assertEquals("765432", server.last("/user/nativeChangePayPassword/").params.get("code"));
        // The mobile typed on the first page is sent again with the code in the change request.
        assertEquals("13800138000", server.last("/user/nativeChangePayPassword/").params.get("mobile"));
    }
}
