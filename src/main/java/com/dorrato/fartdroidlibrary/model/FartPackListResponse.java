/*
 * Holds a parsed fart pack listing: the JSON "results" array becomes fartPacks and "version" an
 * int, read through the getters. A missing key leaves an empty list or zero.
 */
package com.dorrato.fartdroidlibrary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FartPackListResponse implements Serializable {

	
	@SerializedName("results")
	ArrayList<FartPackModel> fartPacks = new ArrayList<FartPackModel>();
	
	@SerializedName("version")
	int version;

	public List<FartPackModel> getFartPacks() {
		return fartPacks;
	}

	public void setFartPacks(ArrayList<FartPackModel> fartPacks) {
		this.fartPacks = fartPacks;
	}

	public int getVersion() {
		return version;
	}

}
