/*
 * Holds one entry of an int id, a title and a description in a mutable holder. Values pass through
 * the constructor and setters unchanged, with no validation and no defaults.
 */
package com.syrarex.lifestyle.Model;

public class QuestionItem {
    /**
     * As a primitive int, the id cannot be null and has no absent state of its own.
     */
    int questionId;
    String questionTitle, questionDesc;

    public QuestionItem(int questionId, String questionTitle, String questionDesc) {
        this.questionId = questionId;
        this.questionTitle = questionTitle;
        this.questionDesc = questionDesc;
    }

    public String getQuestionDesc() {
        return questionDesc;
    }

    public int getQuestionId() {
        return questionId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionDesc(String questionDesc) {
        this.questionDesc = questionDesc;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }
}
