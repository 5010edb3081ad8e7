package com.ralvivia.android.model;

import java.util.ArrayList;

/**
 * One driver: title is the employee user id, subtitle the driver name, note the route date, and
 * the answers are the driver's route summaries.
 */
public class Question {

    protected String title;
    protected String subtitle;
    protected String note;
    protected ArrayList<Answer> answers;

    public Question() {
        answers = new ArrayList<Answer>();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void addAnswer(Answer answer) {
        answers.add(answer);
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }
}
