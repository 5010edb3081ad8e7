package com.ralvivia.android.model;

/**
 * Reply of the login and status posts: jobFunction 1 is a dashboard user and 0 a driver.
 */
public class Feed extends BaseModel {

    protected int jobFunction;
    protected int systemType;

    public Feed() {
    }

    public int getJobFunction() {
        return jobFunction;
    }

    public void setJobFunction(int jobFunction) {
        this.jobFunction = jobFunction;
    }

    public int getSystemType() {
        return systemType;
    }

    public void setSystemType(int systemType) {
        this.systemType = systemType;
    }
}
