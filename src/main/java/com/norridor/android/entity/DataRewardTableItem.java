/*
 * Holds one sign-in reward row, with the reward and the day both kept as strings from Gson keys.
 */
package com.norridor.android.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataRewardTableItem implements Serializable {
	
	@SerializedName("reward")
	private String mReward;
	
	@SerializedName("day")
	private String mDay;

	public String getDay() {
		return mDay;
	}

	public String getReward() {
		return mReward;
	}

	public void setDay(String day) {
		mDay = day;
	}

	public void setReward(String reward) {
		mReward = reward;
	}

	
}
