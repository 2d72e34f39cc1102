/*
 * Holds one exercise entry in a mutable holder with a getter and setter per field: an id, a name,
 * a calorie double, a minute count and an add date.
 */
package com.syrarex.lifestyle.Model;

public class S_MyExercise {
	String exerciseId, name;
	/**
	 * calorie and minute are stored separately, so changing minute through setMinute does not
	 * update calorie.
	 */
	double calorie;
	int minute;
	String addDate;

	public S_MyExercise(String exerciseId, String name, double calorie, int minute, String addDate) {
		this.exerciseId = exerciseId;
		this.name = name;
		this.calorie = calorie;
		this.minute = minute;
		this.addDate = addDate;
	}

	public String getAddDate() {
		return addDate;
	}

	public double getCalorie() {
		return calorie;
	}

	public String getExerciseId() {
		return exerciseId;
	}

	public int getMinute() {
		return minute;
	}

	public String getName() {
		return name;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public void setCalorie(double calorie) {
		this.calorie = calorie;
	}

	public void setExerciseId(String exerciseId) {
		this.exerciseId = exerciseId;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public void setName(String name) {
		this.name = name;
	}
}
