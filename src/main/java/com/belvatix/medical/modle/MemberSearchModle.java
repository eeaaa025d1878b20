/*
 * Mutable set of doctor-list search filters. Globe keeps one shared instance, so values set on one
 * screen persist until they are changed.
 */
package com.belvatix.medical.modle;

/**
 * 获取医生列表的搜索条件
 */
public class MemberSearchModle {


    /**
     * 入组时间选择条件
     */
    private int dateCondition = 0;

    /**
     * Both dates stay null until set and are kept as plain strings with no format check.
     */
    private String  startDate = null;
    private String endDate = null;

    /**
     * 置顶搜索标签 默认未开启
     */
    private int isChecked = 0;

    public int getDateCondition() {
        return dateCondition;
    }

    public void setDateCondition(int dateCondition) {
        this.dateCondition = dateCondition;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }
}
