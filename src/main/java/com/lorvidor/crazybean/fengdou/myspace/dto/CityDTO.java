package com.lorvidor.crazybean.fengdou.myspace.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

/**
 * A city: value is its code, text its name, provinceId the code of its province.
 */
public class CityDTO extends BaseData {

    /**
     * Changing this breaks reading CityDTO instances serialized by an earlier build.
     */
    private static final long serialVersionUID = -6120373630236679771L;

    private String value;

    private String text;

    /**
     * An int, so an unset order reads 0, never null.
     */
    private int displayOrder;

    /**
     * Matches the value of the owning ProvinceDTO, not its text; a city is tied to its province
     * only by this code.
     */
    private String provinceId;

    /**
     * @return value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value
     *            要设置的 value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text
     *            要设置的 text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return displayOrder
     */
    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * @param displayOrder
     *            要设置的 displayOrder
     */
    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * @return provinceId
     */
    public String getProvinceId() {
        return provinceId;
    }

    /**
     * @param provinceId
     *            要设置的 provinceId
     */
    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }
}
