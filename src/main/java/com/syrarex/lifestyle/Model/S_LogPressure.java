/*
 * Holds one pressure log in a mutable holder with plain accessors: float systolic and diastolic
 * readings with a log date and an add date.
 */
package com.syrarex.lifestyle.Model;

public class S_LogPressure {
	/**
	 * No relation between the two readings is enforced, so a systolic value below the diastolic
	 * one is stored as given.
	 */
	float systolic, diastolic;
	String logDate, addDate;

	public S_LogPressure(float systolic, float diastolic, String logDate, String addDate) {
		this.systolic = systolic;
		this.diastolic = diastolic;
		this.logDate = logDate;
		this.addDate = addDate;
	}

	public String getAddDate() {
		return addDate;
	}

	public float getDiastolic() {
		return diastolic;
	}

	public String getLogDate() {
		return logDate;
	}

	public float getSystolic() {
		return systolic;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public void setDiastolic(float diastolic) {
		this.diastolic = diastolic;
	}

	public void setLogDate(String logDate) {
		this.logDate = logDate;
	}

	public void setSystolic(float systolic) {
		this.systolic = systolic;
	}
}
