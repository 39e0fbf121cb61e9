/*
 * Holds a parsed achievements payload: Gson fills the list and the version from the JSON keys
 * named in the annotations. A key missing from the JSON leaves the empty list or zero.
 */
package com.dorrato.fartdroidlibrary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AchievementListResponse implements Serializable {
	
	@SerializedName("achievements")
	ArrayList<Achievement> achievements = new ArrayList<Achievement>();
	
	@SerializedName("version")
	int version = 0;

	public List<Achievement> getAchievements() {
		return achievements;
	}

	public int getVersion() {
		return version;
	}

	public void setAchievements(ArrayList<Achievement> achievements) {
		this.achievements = achievements;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

}
