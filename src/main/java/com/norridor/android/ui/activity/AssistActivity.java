/*
 * Routes incoming intents whose data URI uses the scheme checked in handleIntent: the QQ login
 * path starts QQ login, the share path opens a share dialog built from the intent extras, and any
 * other path cancels and closes the activity. A splash image stays on screen while this happens.
 * onCreate calls handleIntent only on a fresh start, and onNewIntent calls it again for intents
 * delivered to a running instance. Both callers ignore the returned finish flag.
 */
package com.norridor.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norridor.android.R;
import com.norridor.android.report.Logger;
import com.norridor.android.sharesdk.ShareHelper;
import com.norridor.android.sharesdk.base.ShareItem;
import com.norridor.android.j.login.QqLoginHelper;

import net.youmi.android.libs.common.image.BitmapUtils;

public class AssistActivity extends FragmentActivity {

    public boolean handleIntent(Intent intent) {
        boolean needFinish = false;

        Uri uri = intent.getData();
        // Intents with no data or with another scheme are left alone: needFinish stays false and
        // the splash stays open.
        if (uri != null && "jallarel".equals(uri.getScheme())) {
            Logger.log(this, "enter", "uri");
            switch (uri.getPath()) {
                case "/sdk/assist/qq/login":
                    QqLoginHelper.loginQq(this);
                    needFinish = true;
                    break;
                case "/sdk/assist/share":
                    try {
                        // Any extra that is missing comes back as null. If the intent has no
                        // extras at all, getExtras() returns null and the exception is swallowed
                        // by the catch, so no dialog is shown.
                        String url = intent.getExtras().getString("url", null);
                        String title = intent.getExtras().getString("title", null);
                        String desc = intent.getExtras().getString("description", null);
                        String imageUrl = intent.getExtras().getString("iconUrl", null);
                        String imageRawImage = intent.getExtras().getString("iconBitmap", null);
                        Bitmap imageBitmap = BitmapUtils.stringToBitmap(imageRawImage);
                        ShareHelper.getInstance(this).showShareDialogWithListener(getSupportFragmentManager(), title, desc, url, imageUrl, imageBitmap, new ShareHelper.ShareCompleteListener() {
                            @Override
                            public void onShared(ShareItem shareItem) {
                                // The activity closes only after a share completes. It must stay
                                // alive until then because the dialog lives in its fragment
                                // manager.
                                finish();
                            }
                        });
                    } catch (Throwable t) {

                    }
                    // The flag is set even though the actual finish() waits for the share
                    // listener.
                    needFinish = true;
                    break;
                default:
                    // Unknown paths report RESULT_CANCELED to a caller waiting for a result and
                    // close at once.
                    setResult(RESULT_CANCELED);
                    needFinish = true;
                    finish();
                    break;
            }
        }

        return needFinish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window as it is built.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.pic_splash);
        setContentView(imageView);

        // setFlags keeps only the bits inside the mask, so this clears FLAG_FULLSCREEN.
        // FLAG_FORCE_NOT_FULLSCREEN lies outside the mask and is not set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.blue_tab_home));
        }

        // A non-null bundle means the activity was recreated after its intent was already handled;
        // skipping here avoids repeating the login or share.
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            handleIntent(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.log(this, "onNewIntent");
        // getIntent() still returns the launch intent here, because setIntent is never called.
        handleIntent(intent);
    }
}
