package com.dorrato.fartdroidlibrary.model;

import java.io.Serializable;

/**
 * One achievement of the server's list. Gson fills the first five fields; userPoints and isEarned
 * are this device's progress, kept in the achievement cache.
 */
public class Achievement implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String type;
	public String description;
	public String image;
	public int pointsToUnlock;

	public int userPoints;
	public boolean isEarned;

	public String getDescription() {
		return description;
	}
}
