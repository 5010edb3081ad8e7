package com.ralvivia.android.model;

import java.util.ArrayList;

/**
 * One driver, with the route date as note and the driver's route summaries as answers.
 */
public class Question {

    protected String employeeUserId;
    protected String driverName;
    protected String note;
    protected ArrayList<Answer> answers;

    public Question() {
        answers = new ArrayList<Answer>();
    }

    public String getEmployeeUserId() {
        return employeeUserId;
    }

    public void setEmployeeUserId(String employeeUserId) {
        this.employeeUserId = employeeUserId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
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
