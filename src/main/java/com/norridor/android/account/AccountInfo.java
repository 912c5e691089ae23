/*
 * Holds the logged-in user's profile as parsed from a server user object, and derives from the
 * gender the resources used to draw it. parseJson fills every field and rebuilds the tag list,
 * which needs a Context for its colours. The gender getters map 1 and 2 to male and female and
 * anything else to an unknown grey style. userId and sessionId are package-private so UserSession
 * can overwrite them with the session's own values. The object is Serializable, so it can be
 * passed whole in a Bundle or Intent.
 */
package com.norridor.android.account;

import android.content.Context;

import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.entity.UserTag;
import com.norridor.android.util.FaceCodeTable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-in user's profile ("info" of the user info response): identity, looks, personal
 * details, level and beans, and the account's security state.
 */
public class AccountInfo implements Serializable {

    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /**
     * Package-private; UserSession keeps these two in step with its static session fields.
     */
    int userId;
    String sessionId;
    private String username;
    private String nick;
    private String avatarUrl;
    private String coverUrl;
    private String avatarFrameUrl;
    private int avatarFrameId;
    private int frameCount;
    private String signature;
    private String birthday;
    /**
     * City code, -1 when the server sent none; getCity() turns it into a name.
     */
    private int city;
    /**
     * GENDER_MALE, GENDER_FEMALE, or anything else (0 when absent), which every gender getter
     * treats as unknown.
     */
    private int gender;
    private int occupation;
    private int degree;
    private int marriage;
    private int level;
    private int experience;
    private int beanCount;
    private int balance;
    private int giftFlag;
    private int vip;
    private String remark;
    private String mobile;
    private String passport;
    private String password;
    private boolean norridorBound;
    private boolean payPasswordSet;
    private boolean oversea;
    private boolean signed;
    /**
     * Tags in display order: the gender/city tag first, then one per label.
     */
    private ArrayList<UserTag> tags = new ArrayList<UserTag>();

    /**
     * Reads the server's user object; missing keys keep their defaults. The tags (gender and city,
     * then one per label) are built here, in the gender's colours.
     */
    public void parseJson(JSONObject json, Context context) {
        if (json == null) {
            return;
        }
        userId = json.optInt("userId", 0);
        // Unlike the other fields, sessionId falls back to its current value, so a user object
        // without one keeps the session already held.
        sessionId = json.optString("sessionId", sessionId);
        username = json.optString("username", "");
        nick = json.optString("nick", "");
        avatarUrl = json.optString("userImg", "");
        coverUrl = json.optString("cover", "");
        avatarFrameUrl = json.optString("imgBox", "");
        avatarFrameId = json.optInt("imgBoxId", 0);
        frameCount = json.optInt("imgBoxCount", 0);
        signature = json.optString("signature", "");
        birthday = json.optString("birth", "");
        city = json.optInt("city", -1);
        gender = json.optInt("gender", 0);
        occupation = json.optInt("occupation", 0);
        degree = json.optInt("education", 0);
        marriage = json.optInt("marriage", 0);
        level = json.optInt("grade", 0);
        experience = json.optInt("experience", 0);
        beanCount = json.optInt("beans", 0);
        balance = json.optInt("balance", 0);
        giftFlag = json.optInt("giftFlag", 0);
        vip = json.optInt("is_vip", 0);
        remark = json.optString("user_remark", "");
        mobile = json.optString("mobile", "");
        passport = json.optString("passport", "");
        password = json.optString("password", "");
        // These flags are true only for exactly 1; a missing key, 0 or 2 all give false.
        norridorBound = json.optInt("bindNorridor", 0) == 1;
        payPasswordSet = json.optInt("payPassword", 0) == 1;
        oversea = json.optInt("oversea", 0) == 1;
        signed = json.optInt("signed", 0) == 1;
        // A new list replaces the old one, so a list returned earlier by getTags() stays as it
        // was.
        tags = new ArrayList<UserTag>();
        // Without a Context the colours can't be resolved, so the profile is kept with no tags at
        // all.
        if (context != null) {
            // The first tag shows the city name in white on the gender's background; with gender 2
            // it uses the red rectangle.
            tags.add(new UserTag(getGenderBackgroundResId(), 0, getCity(), context.getResources().getColor(R.color.white)));
            JSONArray labels = json.optJSONArray("label");
            // A missing or non-array label key gives no label tags. Each label uses the gender's
            // tag background and text colour.
            for (int i = 0; labels != null && i < labels.length(); i++) {
                tags.add(new UserTag(getTagBackgroundResId(), 0, labels.optString(i),
                        context.getResources().getColor(getTagTextColor())));
            }
        }
    }

    /**
     * Background of the combined gender/city tag, separate from the label background below.
     */
    private int getGenderBackgroundResId() {
        switch (gender) {
            case GENDER_MALE:
                return R.drawable.shape_rect_male_blue_r_1dp;
            case GENDER_FEMALE:
                return R.drawable.shape_rect_female_red_r_1dp;
            default:
                return R.drawable.shape_rect_unknow_grey_r_1dp;
        }
    }

    /**
     * The background of the user's tags, in the gender's colour.
     */
    public int getTagBackgroundResId() {
        switch (gender) {
            case GENDER_MALE:
                return R.drawable.shape_user_tag_blue;
            case GENDER_FEMALE:
                return R.drawable.shape_user_tag_red;
            default:
                return R.drawable.shape_user_tag_grey;
        }
    }

    /**
     * The colour resource of the tags' text, in the gender's colour.
     */
    public int getTagTextColor() {
        switch (gender) {
            case GENDER_MALE:
                return R.color.common_blue_male;
            case GENDER_FEMALE:
                return R.color.common_red_female;
            default:
                return R.color.common_unknow_grey;
        }
    }

    /**
     * Same resources as the label tags, so the load-more control matches them.
     */
    public int getLoadMoreBackgroundResId() {
        return getTagBackgroundResId();
    }

    public int getLoadMoreTextColor() {
        return getTagTextColor();
    }

    /**
     * The string resource naming the gender.
     */
    public int getGenderResId() {
        switch (gender) {
            case GENDER_MALE:
                return R.string.account_male;
            case GENDER_FEMALE:
                return R.string.account_female;
            default:
                return R.string.account_unknown;
        }
    }

    /**
     * The city's name, looked up from its code.
     */
    public String getCity() {
        // Any exception from the lookup gives an empty name instead of reaching the caller; the
        // code is passed as it is, -1 included.
        try {
            return FaceCodeTable.getInstance(AppInstance.getInstance()).findNameByCode(city);
        } catch (Exception e) {
            return "";
        }
    }

    public void setCity(int city) {
        this.city = city;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getAvatarFrameUrl() {
        return avatarFrameUrl;
    }

    public void setAvatarFrameUrl(String avatarFrameUrl) {
        this.avatarFrameUrl = avatarFrameUrl;
    }

    public void setAvatarFrameId(int avatarFrameId) {
        this.avatarFrameId = avatarFrameId;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getOccupation() {
        return occupation;
    }

    public void setOccupation(int occupation) {
        this.occupation = occupation;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public int getMarriage() {
        return marriage;
    }

    public void setMarriage(int marriage) {
        this.marriage = marriage;
    }

    public int getLevel() {
        return level;
    }

    public int getExperience() {
        return experience;
    }

    public int getBeanCount() {
        return beanCount;
    }

    public int getBalance() {
        return balance;
    }

    public int getGiftFlag() {
        return giftFlag;
    }

    public int getVipInfo() {
        return vip;
    }

    public String getRemark() {
        return remark;
    }

    public ArrayList<UserTag> getTags() {
        return tags;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassport() {
        return passport;
    }

    public String getPassword() {
        return password;
    }

    public boolean isNorridorBound() {
        return norridorBound;
    }

    public boolean isPayPasswordSet() {
        return payPasswordSet;
    }

    public boolean isOversea() {
        return oversea;
    }

    public boolean hasSigned() {
        return signed;
    }

    /**
     * Package-private: UserSession.setSignedIn changes it without telling listeners.
     */
    void setSigned(boolean signed) {
        this.signed = signed;
    }
}
