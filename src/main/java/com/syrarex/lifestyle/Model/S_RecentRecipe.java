/*
 * Carries one recent recipe as a mutable record: id, name, serving amount, image reference,
 * calorie total, and two text fields for content and instruction. Each field is set by the
 * constructor and exposed through getters and setters that do no checking.
 */
package com.syrarex.lifestyle.Model;

public class S_RecentRecipe {
    String recipeId,name,image,content,instruction;
    /**
     * serving is a float while calorie is a double, so fractional servings such as 1.5 are kept;
     * nothing here divides calorie by serving.
     */
    float serving;
    double calorie;

    /**
     * content and instruction are adjacent Strings at the end, so passing them in swapped order
     * compiles and stores each text in the other field.
     */
    public S_RecentRecipe(String recipeId, String name, float serving, String image, double calorie, String content, String instruction) {
        this.recipeId = recipeId;
        this.name = name;
        this.serving = serving;
        this.image = image;
        this.calorie = calorie;
        this.content = content;
        this.instruction = instruction;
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

    public String getInstruction() {
        return instruction;
    }

    public String getName() {
        return name;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public float getServing() {
        return serving;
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

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecipeId(String recipeId) {
        this.recipeId = recipeId;
    }

    public void setServing(float serving) {
        this.serving = serving;
    }
}
