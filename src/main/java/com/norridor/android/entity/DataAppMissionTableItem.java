package com.norridor.android.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds one mission reward row of reward and action text, read by Gson from the keys "reward" and
 * "action".
 */
public class DataAppMissionTableItem implements Serializable {
	
	@SerializedName("reward")
	private String mReward = "reward";
	
	@SerializedName("action")
	private String mAction = "action";

	public DataAppMissionTableItem() {
	}

	public String getAction() {
		return mAction;
	}

	public String getReward() {
		return mReward;
	}

	public void setAction(String action) {
		mAction = action;
	}

	public void setReward(String reward) {
		mReward = reward;
	}

}
