/*
 * Holds a user's profile page data from JSON: account info, counts of coupons, comments, essays,
 * followers and followings, unread counts, a rookie flag, a follow flag and two app lists. Gson
 * fills the fields directly, so the setters matter only to code that updates the object
 * afterwards.
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.entity.primitive.ListItem_Follow_Community;

import java.util.ArrayList;

public class UserInfoData {

    @SerializedName("info")
    private AccountInfo mAccountInfo;
    @SerializedName("availableCouponCount")
    private int mAvailableCouponCount;
    @SerializedName("commentAmount")
    private int mCommentAmount;
    @SerializedName("essayAmount")
    private int mEssayAmount;
    /**
     * Declared as ArrayList rather than List, so Gson creates an ArrayList and callers can add to
     * it; null when follow_apps is absent.
     */
    @SerializedName("follow_apps")
    private ArrayList<ListItem_Follow_Community> mFollowAppList;
    @SerializedName("follower_count")
    private int mFollowerCount;
    @SerializedName("following_count")
    private int mFollowingCount;
    /**
     * Comes from has_followed_by_visited_user and defaults to false when the key is missing.
     */
    @SerializedName("has_followed_by_visited_user")
    private boolean mFollowing;
    @SerializedName("hasPassRookie")
    private int mHasPassRookie;
    /**
     * The generic key list maps to this field, which is read through getLikeAppList.
     */
    @SerializedName("list")
    private ArrayList<ListItem_App> mLikeAppList;

    @SerializedName("unreadMessage")
    private int mUnreadMessage;
    @SerializedName("unreaded_follower_count")
    private int mUnreadedFollowerCount;

    public AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    public int getAvailableCouponCount() {
        return mAvailableCouponCount;
    }

    public int getCommentAmount() {
        return mCommentAmount;
    }

    public int getEssayAmount() {
        return mEssayAmount;
    }

    public ArrayList<ListItem_Follow_Community> getFollowAppList() {
        return mFollowAppList;
    }

    public int getFollowerCount() {
        return mFollowerCount;
    }

    public boolean getFollowing() {
        return mFollowing;
    }

    public int getFollowingCount() {
        return mFollowingCount;
    }

    public int getHasPassRookie() {
        return mHasPassRookie;
    }

    public ArrayList<ListItem_App> getLikeAppList() {
        return mLikeAppList;
    }

    public int getUnreadMessage() {
        return mUnreadMessage;
    }

    public int getUnreadedFollowerCount() {
        return mUnreadedFollowerCount;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        mAccountInfo = accountInfo;
    }

    public void setAvailableCouponCount(int availableCouponCount) {
        mAvailableCouponCount = availableCouponCount;
    }

    public void setCommentAmount(int commentAmount) {
        mCommentAmount = commentAmount;
    }

    public void setEssayAmount(int essayAmount) {
        mEssayAmount = essayAmount;
    }

    public void setFollowAppList(ArrayList<ListItem_Follow_Community> followAppList) {
        mFollowAppList = followAppList;
    }

    /**
     * Ignores negative values and keeps the old count: with 5 stored, setFollowerCount(-1) leaves
     * 5, while setFollowerCount(0) sets 0. Gson writes the field by reflection and skips this
     * check, so a negative follower_count from JSON is kept.
     */
    public void setFollowerCount(int followerCount) {
        if (followerCount >= 0) {
            mFollowerCount = followerCount;
        }
    }

    public void setFollowing(boolean following) {
        mFollowing = following;
    }

    /**
     * Follows the same rule as setFollowerCount: a negative value is dropped and the earlier count
     * stays.
     */
    public void setFollowingCount(int followingCount) {
        if (followingCount >= 0) {
            mFollowingCount = followingCount;
        }
    }

    public void setHasPassRookie(int hasPassRookie) {
        mHasPassRookie = hasPassRookie;
    }

    public void setLikeAppList(ArrayList<ListItem_App> likeAppList) {
        mLikeAppList = likeAppList;
    }

    /**
     * Unlike the follower counts, this has no lower bound, so any int is stored.
     */
    public void setUnreadMessage(int unreadMessage) {
        mUnreadMessage = unreadMessage;
    }

    public void setUnreadedFollowerCount(int unreadedFollowerCount) {
        mUnreadedFollowerCount = unreadedFollowerCount;
    }
}
