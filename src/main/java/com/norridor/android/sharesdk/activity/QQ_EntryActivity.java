/*
 * Runs a QQ or QZone share, reports the outcome and then closes. A launch without a data URI reads
 * the share extras: an image URL sends the share straight to the Tencent instance with uiListener,
 * and a missing one hands ShareManager this activity as its callback. A launch with a data URI is
 * a returned result, and "complete" triggers the success toast and the share follow-up. The flag
 * set in onPause makes the next onResume finish the activity.
 */
package com.norridor.android.sharesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.norridor.android.R;
import com.norridor.android.sharesdk.ShareManager;
import com.norridor.android.ui.a.mission.CurrentFragmentHolder;
import com.norridor.android.ui.a.mission.MissionFragment;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.util.ToastUtils;
import com.norridor.android.util.UrlUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Map;

public class QQ_EntryActivity extends Activity implements ShareManager.ShareCallback {

    private Tencent tencent;

    private boolean hasPaused;

    /**
     * Gets the outcome of shares started on the Tencent instance. All three paths finish the
     * activity. Only onComplete shows the success toast, and it asks the fragment holder to follow
     * up only when that holder has a callback.
     */
    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            ToastUtils.show(getString(R.string.share_result_success));

            if (CurrentFragmentHolder.getInstance().getCallback() != null) {

                CurrentFragmentHolder.getInstance().requestShare(QQ_EntryActivity.this);
            }
            finish();
        }

        @Override
        public void onError(UiError e) {
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }
    };

    private void shareToQQ(String title, String text,
                           String targetUrl, String imageUrl, int type) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", text);
        params.putString("targetUrl", targetUrl);
        // A null or empty image URL skips the direct share. ShareManager gets this activity and
        // the type instead; if it then calls onShare with type 1, control comes back into this
        // method.
        if (!TextUtils.isEmpty(imageUrl)) {
            params.putString("imageUrl", imageUrl);
            tencent.shareToQQ(this, params, uiListener);
        } else {
            ShareManager.getInstance().setCallback(this);
            ShareManager.getInstance().share(this, title, text, targetUrl, type);
        }
    }

    private void shareToQZone(String title, String text,
                              String targetUrl, String imageUrl, int type) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);

        params.putString("title", title);
        params.putString("summary", text);
        params.putString("targetUrl", targetUrl);

        // QZone takes the image as a one-element string list, and the share call is made from a
        // newly started thread.
        if (!TextUtils.isEmpty(imageUrl)) {
            final ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(imageUrl);
            params.putStringArrayList("imageUrl", imageUrls);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    tencent.shareToQzone(QQ_EntryActivity.this, params, uiListener);
                }
            }).start();
        } else {
            ShareManager.getInstance().setCallback(this);
            ShareManager.getInstance().share(this, title, text, targetUrl, type);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to the Tencent instance, so a share started with
        // uiListener can report back through it.
        tencent.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app key is kept Base64-encoded in a string resource and is decoded before the
        // Tencent instance is created.
        String appKey = new String(Base64.decode(getString(R.string.key_tecent_key).getBytes(), Base64.DEFAULT));
        tencent = Tencent.createInstance(appKey, QQ_EntryActivity.this);

        Intent intent = getIntent();
        if (intent != null) {
            String data = intent.getDataString();
            // No data URI means a new share request. Any type other than 1 or 2, including the -1
            // default, starts nothing and finishes the activity.
            if (TextUtils.isEmpty(data)) {
                int type = intent.getIntExtra("type", -1);
                String title = intent.getStringExtra("title");
                String text = intent.getStringExtra("description");
                String targetUrl = intent.getStringExtra("url");
                String imageUrl = intent.getStringExtra("iconUrl");
                switch (type) {
                    case 1:
                        shareToQQ(title, text, targetUrl, imageUrl, type);
                        break;
                    case 2:
                        shareToQZone(title, text, targetUrl, imageUrl, type);
                        break;
                    default:
                        finish();
                        break;
                }
            } else {
                // The query of the data URI is parsed. Only result=complete counts as success; any
                // other value, or no value, just finishes.
                Map<String, String> params = UrlUtils.parseQuery(data);
                String result = params.get("result");
                if ("complete".equals(result)) {
                    ToastUtils.show(getString(R.string.share_result_success));

                    // Uses the fragment holder's callback first. Only when there is none does it
                    // fall back to the main activity's current fragment, and only if that fragment
                    // is a MissionFragment.
                    if (CurrentFragmentHolder.getInstance().getCallback() != null) {

                        CurrentFragmentHolder.getInstance().requestShare(QQ_EntryActivity.this);
                    } else if (MainActivity.getInstance().getFragment() instanceof MissionFragment) {
                        ((MissionFragment) MainActivity.getInstance().getFragment()).requestShare();
                    }
                }
                finish();
            }
        }
    }

    @Override
    public void onShare(String title, String text, String targetUrl, String imageUrl, int type) {
        // Types other than 1 and 2 start nothing. In every case the ShareManager callback set by
        // the share methods is cleared afterwards.
        switch (type) {
            case 1:
                shareToQQ(title, text, targetUrl, imageUrl, type);
                break;
            case 2:
                shareToQZone(title, text, targetUrl, imageUrl, type);
                break;
        }
        ShareManager.getInstance().setCallback(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes on the first resume after any pause.
        if (hasPaused) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hasPaused = true;
    }
}
