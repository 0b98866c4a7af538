/*
 * A plain data holder for one label's code, name, label name, label code and category code. Its
 * getters and setters only store and return those values, with no checks or conversion.
 */
package com.yo.thing.widget;

/**
 * LabelLayout的标签数据
 */
public class LabelBean {
    private String code;
    private String name;
    private String labelName;
    private String labelCode;
    private String categoryCode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getLabelCode() {
        return labelCode;
    }

    public void setLabelCode(String labelCode) {
        this.labelCode = labelCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }
}
