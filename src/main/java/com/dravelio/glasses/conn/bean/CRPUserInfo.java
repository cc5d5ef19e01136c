/*
 * Mutable user profile of weight, height, gender, age and step length as plain ints. It is built
 * either empty and then filled by setters, or all at once by the five-argument constructor.
 */
package com.dravelio.glasses.conn.bean;

import format.LogFormatter;

/** 设备用户信息 */
public class CRPUserInfo {
    /**
     * Values meant for gender; setGender does not restrict its input to these two.
     */
    public static final int MALE = 0;
    public static final int FEMALE = 1;

    public int weight;
    public int height;
    /** 0:男 1:女 */
    public int gender;
    public int age;
    public int stepsLength;

    /**
     * Leaves every field at 0, so gender reads as MALE until it is set.
     */
    public CRPUserInfo() {
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public int getStepsLength() {
        return stepsLength;
    }

    public int getWeight() {
        return weight;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStepsLength(int stepsLength) {
        this.stepsLength = stepsLength;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return LogFormatter.appendAndBuild(new StringBuilder("CRPUserInfo{weight=").append(weight)
                .append(", height=").append(height)
                .append(", gender=").append(gender)
                .append(", age=").append(age)
                .append(", stepsLength="), stepsLength, '}');
    }

    /**
     * Arguments run weight, height, gender, age, stepsLength, the same order toString uses; all
     * are ints, so a swapped order still compiles.
     */
    public CRPUserInfo(int weight, int height, int gender, int age, int stepsLength) {
        this.weight = weight;
        this.height = height;
        this.gender = gender;
        this.age = age;
        this.stepsLength = stepsLength;
    }
}
