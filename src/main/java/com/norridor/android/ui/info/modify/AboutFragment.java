/*
 * Shows the signed-in user's profile (avatar, cover, avatar frame, nick, gender, city, signature,
 * occupation, degree, marriage, birthday) and sends each row tap either to an editor fragment or
 * to a picker dialog shown in place. The fragment keeps its own snapshot of the session's
 * AccountInfo, and refreshUi paints every view from that snapshot. The pickers store the chosen
 * value locally, relabel or repaint, and then start a ModifyUserInfoTask whose result comes back
 * to onSuccess or onFailure here. The fragment also listens to UserSession for account changes
 * between onViewCreated and onDestroyView. A repaint asked for while the fragment is detached is
 * remembered in pendingUpdate and done in onStart.
 */
package com.norridor.android.ui.info.modify;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.ModifyUserInfoTask;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.RecyclerDialogFragment;
import com.norridor.android.ui.a.mission.CurrentFragmentHolder;
import com.norridor.android.ui.fragment2.AvatarFrameFragment;
import com.norridor.android.ui.fragment2.CoverPreviewFragment;
import com.norridor.android.ui.fragment2.IconPreviewFragment;
import com.norridor.android.j.date.DateFormatUtils;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.adapter2.TextListAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import net.youmi.android.libs.common.debug.ErrorLogger;
import net.youmi.android.libs.common.task.TaskExecutor;

/**
 * The fragment is its own account listener and the callback for every modify task it starts, so
 * the gender, degree, marriage and birthday edits all report to the same onSuccess/onFailure pair.
 */
public class AboutFragment extends TrackedFragment implements UserSession.AccountListener,
        ModifyUserInfoTask.ModifyUserInfoCallback {

    /**
     * These view references are bound in onViewCreated. refreshUi and the gender picker check each
     * one for null before writing to it.
     */
    private ImageView userIcon;
    private ImageView userCover;
    private ImageView avatarFrameImage;

    private TextView avatarFrameText;
    private TextView nickText;
    private TextView genderText;
    private TextView cityText;
    private TextView signatureText;
    private TextView occupationText;
    private TextView degreeText;
    private TextView marriageText;
    private TextView birthdayText;

    /**
     * refreshUi sets this on every call and clears it only when the fragment is added. It
     * therefore stays true after a repaint that was skipped, and onStart uses it to reload the
     * account and repaint.
     */
    private boolean pendingUpdate = false;
    /**
     * Null when the session has no account. refreshUi then shows the unknown label on every row,
     * and the icon, frame, cover, nick and signature rows ignore taps.
     */
    private AccountInfo accountInfo;

    /**
     * Turns a 0-based dialog position into the stored degree value, so position 0 gives 1 and
     * position 2 gives 3. degreeIndex reverses it.
     */
    private int degreeValue(int selectedIndex) {
        return selectedIndex + 1;
    }

    /**
     * Maps a stored degree value back to an array index, and only 1..degrees.length are valid.
     * With 4 entries, value 4 gives index 3, while values 0, -1 or 5 give -1, which degreeName
     * shows as unknown.
     */
    private int degreeIndex(String[] degrees, int degreeValue) {
        if (degreeValue > degrees.length) return -1;
        if (degreeValue <= 0) return -1;
        return degreeValue - 1;
    }

    /**
     * Uses the same 1-based scheme as degreeValue, applied to marriage positions.
     */
    private int marriageValue(int selectedIndex) {
        return selectedIndex + 1;
    }

    /**
     * Reverses marriageValue. Any value outside 1..marriages.length gives -1.
     */
    private int marriageIndex(String[] marriages, int marriageValue) {
        if (marriageValue > marriages.length) return -1;

        if (marriageValue <= 0) return -1;

        return marriageValue - 1;
    }

    /**
     * Reverses ModifyOccupationFragment.toOccupationId. With 5 entries, id 1 gives index 4, id 2
     * gives 0 and id 5 gives 3, while id 0 or id 6 gives -1.
     */
    private int occupationIndex(String[] occupations, int occupationId) {
        if (occupationId > occupations.length)
            return -1;

        if (occupationId <= 0)
            return -1;

        // id 1 maps to the last entry
        if (occupationId == 1) {
            return occupations.length - 1;
        }

        // ids from 2 on map to the entries from the first one on
        return occupationId - 2;
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * Writes text only when the view reference is non-null. Every text row in refreshUi goes
     * through here.
     */
    private void setTextIfPresent(TextView tv, String text) {
        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * Repaints every profile view from the accountInfo snapshot. If the fragment is not added, it
     * returns early with pendingUpdate still true, and onStart repeats the work later. Images load
     * through Glide with center crop and source disk caching, and an empty signature or birthday
     * falls back to prompt or unknown text.
     */
    private void refreshUi() {
        // Marked pending before the isAdded check so that a skipped repaint is remembered.
        pendingUpdate = true;
        if (!isAdded()) return;
        pendingUpdate = false;
        if (accountInfo != null) {
            if (userIcon != null)
                Glide.with(this).load(accountInfo.getAvatarUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(userIcon);
            if (userCover != null)
                Glide.with(this).load(accountInfo.getCoverUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(userCover);
            // With no frame URL, the frame image is hidden and the empty-info label is shown. With
            // a URL, the image is shown and loaded and the label is cleared.
            String url = accountInfo.getAvatarFrameUrl();
            if (TextUtils.isEmpty(url)){
                if (avatarFrameImage != null){
                    avatarFrameImage.setVisibility(View.GONE);
                }
                if (avatarFrameText != null){
                    avatarFrameText.setText(getStringSafe(R.string.modify_current_info_empty));
                }
            }
            else {
                if (avatarFrameImage != null){
                    avatarFrameImage.setVisibility(View.VISIBLE);
                    Glide.with(this).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(avatarFrameImage);
                }
                if (avatarFrameText != null){
                    avatarFrameText.setText("");
                }
            }
            setTextIfPresent(nickText, accountInfo.getNick());
            setTextIfPresent(genderText, getStringSafe(accountInfo.getGenderResId()));
            setTextIfPresent(cityText, accountInfo.getCity());
            String signature = accountInfo.getSignature();
            if (TextUtils.isEmpty(signature)) {
                setTextIfPresent(signatureText, getStringSafe(R.string.write_a_signature));
            } else {
                setTextIfPresent(signatureText, signature);
            }
            // These three helpers read accountInfo without a null check, so they are only called
            // inside this non-null branch.
            setTextIfPresent(occupationText, occupationName());
            setTextIfPresent(degreeText, degreeName());
            setTextIfPresent(marriageText, marriageName());
            String birth = accountInfo.getBirthday();
            if (!TextUtils.isEmpty(birth)) {
                setTextIfPresent(birthdayText, birth);
            } else {
                setTextIfPresent(birthdayText, getStringSafe(R.string.account_unknown));
            }
        } else {
            setTextIfPresent(nickText, getStringSafe(R.string.account_unknown));
            setTextIfPresent(genderText, getStringSafe(R.string.account_unknown));
            setTextIfPresent(cityText, getStringSafe(R.string.account_unknown));
            setTextIfPresent(signatureText, getStringSafe(R.string.account_unknown));
            setTextIfPresent(occupationText, getStringSafe(R.string.account_unknown));
            setTextIfPresent(degreeText, getStringSafe(R.string.account_unknown));
            setTextIfPresent(marriageText, getStringSafe(R.string.account_unknown));
            setTextIfPresent(birthdayText, getStringSafe(R.string.account_unknown));
        }
    }

    /**
     * Writes the gender into the snapshot and sends it. Nothing is sent when there is no snapshot.
     */
    private void updateGender(int gender) {
        if (accountInfo != null) {
            accountInfo.setGender(gender);
            TaskExecutor.execute(ModifyUserInfoTask.setGender(getActivity(), gender, this));
        }
    }

    /**
     * Looks up the display name for the stored occupation id through occupationIndex. Ids outside
     * the valid range show the unknown label.
     */
    private String occupationName() {
        String[] occupations = getStringArraySafe(R.array.occupationArr);
        int index = occupationIndex(occupations, accountInfo.getOccupation());
        if (index >= 0)
            return occupations[index];
        return getStringSafe(R.string.account_unknown);
    }

    /**
     * Does the same lookup for degree, so a stored 2 shows degrees[1].
     */
    private String degreeName() {
        int degreeValue = accountInfo.getDegree();
        String[] degrees = getStringArraySafe(R.array.degrees);
        int degreeIndex = degreeIndex(degrees, degreeValue);
        if (degreeIndex < 0) {
            return getStringSafe(R.string.account_unknown);
        } else {
            return degrees[degreeIndex];
        }
    }

    /**
     * Does the same lookup for marriage through marriageIndex.
     */
    private String marriageName() {
        int marriageValue = accountInfo.getMarriage();
        String[] marriages = getStringArraySafe(R.array.marriage);
        int marriageIndex = marriageIndex(marriages, marriageValue);
        if (marriageIndex < 0) {
            return getStringSafe(R.string.account_unknown);
        } else {
            return marriages[marriageIndex];
        }
    }

    /**
     * Shows a two-entry picker where position 0 stores gender 1 and position 1 stores gender 2.
     * The row label changes before the request goes out, without waiting for the server.
     */
    private void showGenderDialog() {
        try {
            String title = getStringSafe(R.string.account_gender);
            final String[] genders = new String[]{getStringSafe(R.string.account_male), getString(R.string.account_female)};
            final RecyclerDialogFragment dialog = RecyclerDialogFragment.newInstance(title);
            dialog.setAdapter(new TextListAdapter(genders, new ItemClickListener() {
                @Override
                public void onItemClick2(Object item, View view, int position) {
                    try {
                        int gender = 0;
                        // Dismissed first, allowing state loss, so the dialog closes even if the
                        // fragment state has already been saved.
                        dialog.dismissAllowingStateLoss();
                        if (position == 0) {
                            setTextIfPresent(genderText, getStringSafe(R.string.account_male));
                            gender = 1;
                        } else if (position == 1) {
                            setTextIfPresent(genderText, getStringSafe(R.string.account_female));
                            gender = 2;
                        }
                        updateGender(gender);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }));
            dialog.show(getChildFragmentManager(), "gender");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * In the degree picker, the tapped position becomes the value position + 1. That value goes
     * into the session account and the screen repaints, and then the request runs in parallel
     * through AsyncTaskCompat.
     */
    private void showDegreeDialog() {
        try {
            final String[] degrees = getStringArraySafe(R.array.degrees);
            final RecyclerDialogFragment dialog = RecyclerDialogFragment.newInstance(getStringSafe(R.string.modify_title_degree));
            dialog.setAdapter(new TextListAdapter(degrees, new ItemClickListener() {
                @Override
                public void onItemClick2(Object item, View view, int position) {
                    AccountInfo accountInfo = UserSession.getInstance().getAccountInfo();
                    if (accountInfo != null) {
                        accountInfo.setDegree(degreeValue(position));
                        refreshUi();
                    }
                    // The request is sent even when the session has no account; only the local
                    // write is skipped.
                    AsyncTaskCompat.executeParallel(ModifyUserInfoTask.setEducation(getActivity(), degreeValue(position), AboutFragment.this));
                    dialog.dismiss();
                }
            }));
            dialog.show(getChildFragmentManager(), "degree");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Follows the same flow as the degree picker, with marriage values of position + 1.
     */
    private void showMarriageDialog() {
        try {
            final String[] marriages = getStringArraySafe(R.array.marriage);
            final RecyclerDialogFragment dialog = RecyclerDialogFragment.newInstance(getStringSafe(R.string.modify_title_marriage));
            dialog.setAdapter(new TextListAdapter(marriages, new ItemClickListener() {
                @Override
                public void onItemClick2(Object item, View v, int position) {
                    AccountInfo accountInfo = UserSession.getInstance().getAccountInfo();
                    if (accountInfo != null) {
                        accountInfo.setMarriage(marriageValue(position));
                        refreshUi();
                    }
                    AsyncTaskCompat.executeParallel(ModifyUserInfoTask.setMarriage(getActivity(), marriageValue(position), AboutFragment.this));
                    dialog.dismissAllowingStateLoss();
                }
            }));
            dialog.show(getChildFragmentManager(), "marriage");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Opens a date picker set to the stored birthday, or to today when there is no birthday or it
     * fails to parse.
     */
    private void showBirthdayDialog() {
        String tempBirth = accountInfo != null ? accountInfo.getBirthday() : null;
        int year;
        int monthOfYear;
        int dayOfMonth;
        try {
            if (!TextUtils.isEmpty(tempBirth)) {
                Date date = DateFormatUtils.dateFormat.parse(tempBirth);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                year = calendar.get(Calendar.YEAR);
                monthOfYear = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            } else {
                // Thrown only to reach the catch below, so an empty birthday and an unparseable
                // one share the same fallback to today.
                throw new RuntimeException("Stupid Empty Date");
            }
        } catch (Exception e) {
            // invalid date, use current date instead
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(System.currentTimeMillis()));
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }

        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                try {
                    // Calendar months start at 0, hence the + 1. There is no zero padding, so 5
                    // January 1990 becomes "1990-1-5".
                    String birth = String.format("%d-%d-%d", year, monthOfYear + 1, dayOfMonth);
                    AccountInfo accountInfo = UserSession.getInstance().getAccountInfo();
                    if (accountInfo != null) {
                        accountInfo.setBirthday(birth);
                        refreshUi();
                    }
                    // Sent whether or not the session has an account, and the result returns to
                    // onSuccess/onFailure.
                    AsyncTaskCompat.executeParallel(ModifyUserInfoTask.setBirth(getActivity(), birth, AboutFragment.this));
                } catch (Exception e) {
                    // ignore
                }
            }
        }, year, monthOfYear, dayOfMonth).show();
    }

    /**
     * Sends row taps to their handlers. Each case opens an editor fragment or a picker, then calls
     * showMessageWithCode with that row's code and label. Rows that need the current value (icon,
     * frame, cover, nick, signature) do nothing without an account snapshot, and unknown ids fall
     * through to the base class.
     */
    @Override
    protected boolean handleClick(View view) {
        boolean handled = true;
        switch (view.getId()) {
            case R.id.modify_user_icon:
                if (accountInfo != null) {
                    showFragment(IconPreviewFragment.newInstance(accountInfo.getAvatarUrl()));
                    showMessageWithCode("040101", R.string.label_info_modify_main_user_icon);
                }
                break;
            case R.id.modify_avatar_frame_ll:
                if (accountInfo != null){
                    showFragment(AvatarFrameFragment.newInstance(accountInfo.getAvatarFrameUrl()));
                    showMessageWithCode("040111", R.string.label_info_modify_main_avatar_frame);
                }
                break;
            case R.id.modify_user_picture:
                if (accountInfo != null) {
                    showFragment(CoverPreviewFragment.newInstance(accountInfo.getCoverUrl()));
                    showMessageWithCode("040102", R.string.label_info_modify_main_background_pic);
                }
                break;
            case R.id.modify_user_nick:
                // open nick edit
                if (accountInfo != null) {
                    showFragment(ModifyNickFragment.newInstance(accountInfo.getUserId(), accountInfo.getNick()));
                    showMessageWithCode("040103", R.string.label_info_modify_main_nick);
                }
                break;
            case R.id.modify_user_signature:
                if (accountInfo != null) {
                    showFragment(ModifySignatureFragment.newInstance(accountInfo.getUserId(), accountInfo.getSignature()));
                    showMessageWithCode("040104", R.string.label_info_modify_main_signature);
                }
                break;
            case R.id.modify_user_gender:
                showGenderDialog();
                showMessageWithCode("040105", R.string.label_info_modify_main_gender);
                break;
            case R.id.modify_user_city:
                // Starts the city picker at its top level (type 0) with no parent name.
                showFragment(ModifyCityFragment.newInstance(0, ""));
                showMessageWithCode("040106", R.string.label_info_modify_main_address);
                break;
            case R.id.modify_user_birthday:
                showBirthdayDialog();
                showMessageWithCode("040107", R.string.label_info_modify_main_birthday);
                break;
            case R.id.modify_user_occupation:
                showFragment(ModifyOccupationFragment.newInstance());
                showMessageWithCode("040108", R.string.label_info_modify_main_occupation);
                break;
            case R.id.modify_user_degree:
                showDegreeDialog();
                showMessageWithCode("040109", R.string.label_info_modify_main_degree);
                break;
            case R.id.modify_user_marriage:
                showMarriageDialog();
                showMessageWithCode("040110", R.string.label_info_modify_main_marriage);
                break;
            default:
                handled = super.handleClick(view);
                break;
        }
        return handled;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_info_modify_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is a snapshot of the session account. It is reloaded in onResume, in onStart when
        // an update is pending, and replaced in onUserInfoChanged.
        accountInfo = UserSession.getInstance().getAccountInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_modify_main, null);
    }

    /**
     * Removes the account listener added in onViewCreated, then asks the holder's callback, if one
     * is set, to refresh its data.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserSession.getInstance().removeAccountListener(this);
        if (CurrentFragmentHolder.getInstance().getCallback() != null) {
            CurrentFragmentHolder.getInstance().getCallback().refreshData();
        }
    }

    /**
     * Reloads the snapshot from the session on every resume, so the page shows whatever the
     * session account holds now.
     */
    @Override
    public void onResume() {
        super.onResume();
        accountInfo = UserSession.getInstance().getAccountInfo();
        refreshUi();
    }

    /**
     * Repaints only when an earlier refreshUi was skipped because the fragment was not added.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (pendingUpdate) {
            accountInfo = UserSession.getInstance().getAccountInfo();
            refreshUi();
        }
    }

    /**
     * Registers for account changes, which onDestroyView undoes. It also routes every row's clicks
     * through this fragment to handleClick and binds the views that refreshUi fills.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserSession.getInstance().addAccountListener(this);
        setTitle(R.string.title_info_mine);
        view.findViewById(R.id.modify_user_icon).setOnClickListener(this);
        view.findViewById(R.id.modify_avatar_frame_ll).setOnClickListener(this);
        view.findViewById(R.id.modify_user_picture).setOnClickListener(this);
        view.findViewById(R.id.modify_user_nick).setOnClickListener(this);
        view.findViewById(R.id.modify_user_gender).setOnClickListener(this);
        view.findViewById(R.id.modify_user_city).setOnClickListener(this);
        view.findViewById(R.id.modify_user_signature).setOnClickListener(this);
        view.findViewById(R.id.modify_user_occupation).setOnClickListener(this);
        view.findViewById(R.id.modify_user_degree).setOnClickListener(this);
        view.findViewById(R.id.modify_user_marriage).setOnClickListener(this);
        view.findViewById(R.id.modify_user_birthday).setOnClickListener(this);

        userIcon = (ImageView) view.findViewById(R.id.userIcon);
        userCover = (ImageView) view.findViewById(R.id.userCover);
        avatarFrameImage = (ImageView)view.findViewById(R.id.modify_avatar_frame_iv);
        avatarFrameText = (TextView) view.findViewById(R.id.modify_avatar_frame_tv);
        nickText = (TextView) view.findViewById(R.id.userNick);
        genderText = (TextView) view.findViewById(R.id.userGender);
        cityText = (TextView) view.findViewById(R.id.userCity);
        signatureText = (TextView) view.findViewById(R.id.userSignature);
        occupationText = (TextView) view.findViewById(R.id.tv_user_occupation);
        degreeText = (TextView) view.findViewById(R.id.tv_user_degree);
        marriageText = (TextView) view.findViewById(R.id.tv_user_marriage);
        birthdayText = (TextView) view.findViewById(R.id.tv_user_birthday);
    }

    @Override
    public void onFailure(int ret, Map<String, Object> errMeta) {
        try {
            // The value set locally before the request is replaced by the server's profile.
            UserSession.getInstance().refreshUserInfo(getActivity());
            // Code 600 is shown as a failed session and sends the user to the main fragment. Any
            // other code shows the text from ErrorMessages, with a fallback message that includes
            // the code.
            if (ret == 600) {
                showToast(getStringSafe(R.string.err_session_failed));
                MainActivity.showMainFragment(getActivity());
            } else {
                showToast(ErrorMessages.errorMessage(ret, getFormattedString(R.string.modify_failed, ret)));
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Replaces the snapshot with the account from the new data and repaints on the UI thread,
     * whatever thread delivers the change. Null data is ignored.
     */
    @Override
    public void onUserInfoChanged(final UserInfoData userInfoData) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (userInfoData != null) {
                        accountInfo = userInfoData.getAccountInfo();
                        refreshUi();
                    }
                } catch (Exception e) {
                    // ignore this error
                }
            }
        });
    }

    /**
     * Repaints after the success toast, since the value was already written locally before the
     * request.
     */
    @Override
    public void onSuccess(Map<String, Object> data) {
        try {
            showToast(getStringSafe(R.string.modify_success));
            refreshUi();
        } catch (Exception e) {
            // ignored
        }
    }
}
