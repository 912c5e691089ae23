/*
 * Holds one user as Gson maps it from JSON and derives display resources from it. Gender picks
 * shapes and colours, grade picks a level colour, and the city code becomes a name through
 * FaceCodeTable. getUserTags assembles and caches a badge, a gender/city tag and one tag per
 * label. getGenderBackgroundRes stores the tag background and text colour that the label tags
 * reuse, so it must run before those values are read.
 */
package com.norridor.android.entity.primitive;

import android.content.Context;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.util.EventTracker;
import com.norridor.android.entity.UserTag;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.browser.BrowserCommonFragment;
import com.norridor.android.util.FaceCodeTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户实体类
 * 
 */
public class ListItem_User implements Serializable {

	/**
	 * Gender codes compared with the parsed gender field; any other value falls to the grey
	 * defaults.
	 */
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;
	public static final int GENDER_UNDEFINDED = 0;
	public static final int CITY_UNDEFINED = -1;
	@SerializedName("userId")
	private int mUserId;
	// 用户名称
	@SerializedName("nick")
	private String mNick;
	// 性别
	@SerializedName("gender")
	private int gender;
	// 城市
	@SerializedName("city")
	private int city;

	// 备注
	@SerializedName("user_remark")
	private String mUserRemark;

	/**
	 * Only the value 1 adds the VIP badge, and only when certified is not 1.
	 */
	@SerializedName("is_vip")
	private int vip;
	/**
	 * Only the value 1 counts, and it takes precedence over the VIP flag.
	 */
	@SerializedName("certified")
	private int certified;

	// 用户头像
	@SerializedName("userImg")
	private String mUserImg;
	// 用户背景图片地址
	@SerializedName("imgBox")
	private String mImgBoxUrl;
	// 用户标签
	@SerializedName("label")
	private ArrayList<String> mLabels;

	/**
	 * Null until the first getUserTags call, then returned as is, so later field changes do not
	 * rebuild it.
	 */
	private ArrayList<UserTag> mUserTags;
	// 用户等级
	@SerializedName("grade")
	private int mGrade = -1;

	/**
	 * Both tag fields stay 0 until getGenderBackgroundRes or their setters run.
	 */
	private int mGenderTagBackgroundRes;
	private int mGenderIconRes;
	private int mGenderTagTextColorId;
	private int mGenderBackgroundRes;
	private String mCityText = "其他地区";

	public int getCertified() {
		return certified;
	}

	public int getCity() {
		return city;
	}

	/**
	 * Resolves the code on every call; any exception yields the "未填写" text, unlike the fallback
	 * set as the field's initial value.
	 */
	public String getCityText() {
		try {
			mCityText = FaceCodeTable.getInstance(AppInstance.getInstance())
					.findNameByCode(city);
		} catch (Exception e) {
			mCityText = "未填写";
		}
		return mCityText;
	}

	public int getGender() {
		return gender;
	}

	// 背景色
	public int getGenderBackgroundRes() {
		// Also fills the tag background and text colour used by the label tags. Example: gender 1
		// returns the blue shape and sets the blue tag shape and blue colour; unknown codes get
		// the grey set.
		switch (gender) {
		case GENDER_MALE:
			mGenderBackgroundRes = R.drawable.shape_rect_male_blue_r_1dp;
			mGenderTagBackgroundRes = R.drawable.shape_user_tag_blue;
			mGenderTagTextColorId = R.color.common_blue_male;
			break;
		case GENDER_FEMALE:
			mGenderBackgroundRes = R.drawable.shape_rect_female_red_r_1dp;
			mGenderTagBackgroundRes = R.drawable.shape_user_tag_red;
			mGenderTagTextColorId = R.color.common_red_female;
			break;
		default:
			mGenderBackgroundRes = R.drawable.shape_rect_unknow_grey_r_1dp;
			mGenderTagBackgroundRes = R.drawable.shape_user_tag_grey;
			mGenderTagTextColorId = R.color.common_unknow_grey;
			break;
		}
		return mGenderBackgroundRes;
	}

	// 性别ICON
	public int getGenderIconRes() {
		switch (gender) {
		case GENDER_MALE:
			mGenderIconRes = R.drawable.ic_gender_male_essay;
			break;
		case GENDER_FEMALE:
			mGenderIconRes = R.drawable.ic_gender_female_essay;
			break;
		default:
			// 0 stands for no icon when the gender is unknown.
			mGenderIconRes = 0;
			break;
		}
		return mGenderIconRes;
	}

	/**
	 * Returns 0 unless getGenderBackgroundRes or the setter ran first.
	 */
	public int getGenderTagBackgroundRes() {
		return mGenderTagBackgroundRes;
	}

	public int getGenderTagTextColorId() {
		return mGenderTagTextColorId;
	}

	public int getGrade() {
		return mGrade;
	}

	public String getImgBoxUrl() {
		return mImgBoxUrl;
	}

	public ArrayList<String> getLabels() {
		return mLabels;
	}

	/**
	 * The thresholds are tested in ascending order, so the last one passed wins. Grade 12 passes
	 * >0, >5 and >10 and gets level_color_11. Grade 0, or the default -1 kept when the JSON has no
	 * grade, stays at level_color_0. Anything above 25 gets level_color_26.
	 */
	public int getLvColorId() {
		int color = R.color.level_color_0;
		
		if (mGrade > 0)
			color = R.color.level_color_1;
		if (mGrade > 5)
			color = R.color.level_color_6;
		if (mGrade > 10)
			color = R.color.level_color_11;
		if (mGrade > 15)
			color = R.color.level_color_16;
		if (mGrade > 20)
			color = R.color.level_color_21;
		if (mGrade > 25)
			color = R.color.level_color_26;

		return color;
	}

	public String getNick() {
		return mNick;
	}

	public int getUserId() {
		return mUserId;
	}

	public String getUserImg() {
		return mUserImg;
	}

	/**
	 * Returns null when the JSON had no user_remark and no setter ran.
	 */
	public String getUserRemark() {
		return mUserRemark;
	}

	public ArrayList<UserTag> getUserTags(final Context context) {
		// Built only once; the context is used only on this first call, to resolve colours.
		if (mUserTags == null) {
			mUserTags = new ArrayList<UserTag>();

			// Certified wins over VIP: with both at 1, only the certified badge is added.
			if (certified == 1) {
				mUserTags.add(new UserTag(R.drawable.ic_gm_tag));
			} else if (vip == 1) {
				final UserTag vipTag = new UserTag(R.drawable.essay_vip);
				if (vipTag != null) {
					// A tap opens the VIP introduction page in a browser fragment through
					// MainActivity, then logs a click event.
					vipTag.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MainActivity
									.getInstance()
									.showContent(
											BrowserCommonFragment
													.newInstance(
															v.getContext()
																	.getString(
																			R.string.tag_vip_introduction),
															"http://billing.example/page/vip.html"));
							mtaLogOnClickEvent(v.getContext(), "040007");
						}
					});
					mUserTags.add(vipTag);
				}
			}
			// This getGenderBackgroundRes call must come before the label loop because it sets the
			// shape and colour the loop reads. The order is: badge if any, then this white-text
			// gender/city tag, then the labels.
			mUserTags.add(new UserTag(getGenderBackgroundRes(),
					getGenderIconRes(), getCityText(), context.getResources()
							.getColor(R.color.white)));

			if (mLabels != null) {
				for (String content : mLabels) {
					// Each label gets the gender tag shape, no icon and the gender text colour; a
					// null list adds nothing.
					mUserTags.add(new UserTag(mGenderTagBackgroundRes, 0,
							content, context.getResources().getColor(
									mGenderTagTextColorId)));
				}
			}

		}
		return mUserTags;
	}

	public int getVip() {
		return vip;
	}

	/**
	 * Sends the event id to EventTracker with empty extra values.
	 */
	protected void mtaLogOnClickEvent(Context context, String eventId) {
		EventTracker.onEvent(context, eventId, "", "", null);
	}

	public void setCertified(int certified) {
		this.certified = certified;
	}

	/**
	 * Stores only the code; the name is resolved later in getCityText.
	 */
	public void setCity(int city) {
		this.city = city;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setGenderTagBackgroundRes(int mGenderTagBackgroundRes) {
		this.mGenderTagBackgroundRes = mGenderTagBackgroundRes;
	}

	public void setGenderTagTextColorId(int mGenderTagTextColorId) {
		this.mGenderTagTextColorId = mGenderTagTextColorId;
	}

	public void setGrade(int grade) {
		this.mGrade = grade;
	}

	public void setImgBoxUrl(String imgBoxUrl) {
		this.mImgBoxUrl = imgBoxUrl;
	}

	/**
	 * Replacing the labels after getUserTags has run does not change the cached tag list.
	 */
	public void setLabels(ArrayList<String> labels) {
		this.mLabels = labels;
	}

	public void setNick(String nick) {
		this.mNick = nick;
	}

	public void setUserId(int userId) {
		this.mUserId = userId;
	}

	public void setUserImg(String userImg) {
		this.mUserImg = userImg;
	}

	public void setUserRemark(String userRemark) {
		this.mUserRemark = userRemark;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

}
