/*
 * Walks the forgotten-password chain from the login header through to the result page. The user
 * enters a username, the app looks up that user's mobile, and the user must type that mobile back.
 * The SMS code then arrives as a faked SMS_RECEIVED broadcast and is filled in without typing, and
 * the reset request is sent. setUp stubs the username lookup and launches MainActivity. The
 * showing helper decides which step is on screen, and the sms helper builds the broadcast the app
 * reads the code from.
 */
package com.norridor.android.ui.resetpassword;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordChainTest {

    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // The lookup stub supplies two values the later steps depend on: the mobile the typed
        // number is compared with, and userId 5001, which comes back in the reset request.
        server.put("/user/nativeUserMobile/", "{\"c\":0,\"msg\":\"\",\"d\":{\"userId\":5001,\"mobile\":\"13800138000\"}}");
        // The controller is kept rather than only the activity, so tearDown can take the activity
        // through the rest of its lifecycle.
        controller = AppRun.launch();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in lifecycle order before the server goes away, so the
        // activity is torn down first.
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * showing is true only for an added fragment of the type whose view exists. It looks only at
     * the activity's own fragment manager, not at child managers.
     */
    private boolean showing(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return true;
            }
        }
        return false;
    }

    /** An SMS as the radio delivers it: a GSM deliver PDU with a UCS-2 body. */
    private static Intent sms(String body) {
        // The length byte written below counts bytes, not characters. The 20-character message in
        // the test becomes 40 UTF-16BE bytes, written as 28.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The header hex is fixed and used as it stands; only the length and the body vary.
        StringBuilder hex = new StringBuilder("000404810156000862502101000000");
        hex.append(String.format("%02X", text.length));
        for (byte b : text) {
            hex.append(String.format("%02X", b));
        }
        // Each pair of hex digits is parsed back into one byte, so the PDU is half as long as the
        // hex string.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The pdus extra is an Object array with one byte[] PDU in it, the shape an SMS_RECEIVED
        // broadcast carries.
        intent.putExtra("pdus", new Object[]{pdu});
        return intent;
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeFromTheSms() {
        ((ViewGroup) activity.findViewById(R.id.rg_tabs)).getChildAt(2).performClick();
        // Tab index 2 is the one whose header shows the login button; the test waits until that
        // button is actually shown before tapping it.
        AppRun.waitUntil(() -> activity.findViewById(R.id.tv_header_loginbtn) != null && activity.findViewById(R.id.tv_header_loginbtn).isShown());
        activity.findViewById(R.id.tv_header_loginbtn).performClick();
        AppRun.waitUntil(() -> activity.findViewById(R.id.login_forget_password) != null);
        activity.findViewById(R.id.login_forget_password).performClick();
        AppRun.waitUntil(() -> showing(ResetPasswordUsernameFragment.class));

        activity.findViewById(R.id.btn_reset_password_next).performClick();
        // An empty username is refused with a toast before any lookup request is made.
        assertEquals(activity.getString(R.string.username_cannot_be_blank), ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.edt_reset_password_username)).setText("linxiaoyu");
        activity.findViewById(R.id.btn_reset_password_next).performClick();
        AppRun.waitUntil(() -> showing(ResetPasswordInputMobileFragment.class));
        // Only a non-blank username reaches nativeUserMobile.
        assertEquals("linxiaoyu", server.last("/user/nativeUserMobile/").params.get("username"));

        // a mistyped number is refused and cleared
        TextView mobile = (TextView) activity.findViewById(R.id.edt_reset_password_mobile);
        mobile.setText("13800138001");
        activity.findViewById(R.id.btn_reset_password_getsms).performClick();
        // 13800138001 differs from the stubbed 13800138000 in its last digit. The app shows a
        // toast and clears the field instead of asking for a code.
        assertEquals(activity.getString(R.string.input_right_mobile), ShadowToast.getTextOfLatestToast());
        assertEquals("", mobile.getText().toString());
        mobile.setText("13800138000");
        activity.findViewById(R.id.btn_reset_password_getsms).performClick();
        // The wait covers both the page change and the recorded request, because the assertions
        // below read that request.
        AppRun.waitUntil(() -> showing(ResetPasswordResetFragment.class) && server.last("/user/nativeSendMessage/") != null);
        assertEquals("13800138000", server.last("/user/nativeSendMessage/").params.get("mobile"));
        // This flow sends type 4 with the code request.
        assertEquals("4", server.last("/user/nativeSendMessage/").params.get("type"));

        activity.sendBroadcast(sms("您的验证码是1234567，请勿告诉他人"));
        // The broadcast body holds the code 1234567, and the app copies it into the SMS-code
        // field; the test waits for that instead of typing it.
        AppRun.waitUntil(() -> "1234567".equals(((TextView) activity.findViewById(R.id.edt_reset_password_reset_smscode)).getText().toString()));
        ((TextView) activity.findViewById(R.id.edt_reset_password_reset_password)).setText("newpass1");
        activity.findViewById(R.id.btn_reset_password_reset_confirm).performClick();
        AppRun.waitUntil(() -> showing(ResetPasswordResultFragment.class));
        ApiServer.Recorded reset = server.last("/user/nativeResetPassword/");
        assertEquals("1234567", reset.params.get("code"));
        assertEquals("newpass1", reset.params.get("password"));
        // userId 5001 from the lookup stub is carried through to the reset request along with the
        // code and the new password.
        assertEquals("5001", reset.params.get("userId"));
    }
}
