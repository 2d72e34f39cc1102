/*
 * Carries one recent meal as a mutable record of id, name, image reference, calorie total and
 * content text; the constructor sets all five fields, and the accessors only read or assign them.
 */
package com.syrarex.lifestyle.Model;

public class S_RecentMeal {
    String mealId,name,image,content;
    double calorie;

    /**
     * Arguments come in the order id, name, image, calorie, content, so passing image and content,
     * both Strings, in swapped places still compiles.
     */
    public S_RecentMeal(String mealId, String name, String image, double calorie, String content) {
        this.mealId = mealId;
        this.name = name;
        this.image = image;
        this.calorie = calorie;
        this.content = content;
    }

    public double getCalorie() {
        return calorie;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getMealId() {
        return mealId;
    }

    public String getName() {
        return name;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMealId(String mealId) {
        this.mealId = mealId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
