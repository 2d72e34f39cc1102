/*
 * Holds one composed meal whose name, image, calorie and content can be rewritten, while mealId
 * and addDate stay as constructed. content and calorie are set independently, so replacing a
 * 300-calorie food in content with a 200-calorie one also means lowering calorie by 100.
 */
package com.syrarex.lifestyle.Model;

/**
 * A meal the user composed: content holds its foods as JSON, calorie their total. Like
 * S_RecentMeal plus addDate; sent to the server by sync, so the field names are its JSON keys.
 */
public class MyMeal {
    String mealId, name, image;
    double calorie;
    String content, addDate;

    public MyMeal(String mealId, String name, String image, double calorie, String content, String addDate) {
        this.mealId = mealId;
        this.name = name;
        this.image = image;
        this.calorie = calorie;
        this.content = content;
        this.addDate = addDate;
    }

    public String getMealId() {
        return mealId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public double getCalorie() {
        return calorie;
    }

    public String getContent() {
        return content;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    /**
     * Stores the JSON text as given; it is not parsed or checked here.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
