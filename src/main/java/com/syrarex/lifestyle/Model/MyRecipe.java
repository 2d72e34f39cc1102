/*
 * Holds one record of eight values as a mutable holder, with a getter and setter per field and no
 * logic of its own. Nothing is checked or converted: a null or empty value given to the
 * constructor or a setter comes back unchanged from the matching getter.
 */
package com.syrarex.lifestyle.Model;

public class MyRecipe {

    /**
     * These fields have no access modifier, so other classes in this package can read and write
     * them directly and skip the setters.
     */
    String recipeId;
    String name;
    float serving;
    String image, content, instruction, addDate;
    double calorie;

    /**
     * The parameters run in a different order from the field declarations, with calorie placed
     * between image and content. Since most of them are strings, swapping two positional arguments
     * still compiles.
     */
    public MyRecipe(String recipeId, String name, float serving, String image, double calorie, String content, String instruction, String addDate) {
        this.recipeId = recipeId;
        this.name = name;
        this.serving = serving;
        this.image = image;
        this.calorie = calorie;
        this.content = content;
        this.instruction = instruction;
        this.addDate = addDate;
    }

    public String getAddDate() {
        return addDate;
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

    public void setAddDate(String addDate) {
        this.addDate = addDate;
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
