package com.lorvidor.crazybean.fengdou.myspace.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.List;

/**
 * A province: value is its code, text its name; AREA_PROVINCE also brings its cities.
 */
public class ProvinceDTO extends BaseData {

    private static final long serialVersionUID = 8941522276725922151L;

    /**
     * The code a CityDTO carries in provinceId to point back to this province.
     */
    private String value;

    private String text;

    /**
     * An int, so an unset order reads 0, never null.
     */
    private int displayOrder;

    private List<CityDTO> cities;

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
     * @return cities
     */
    public List<CityDTO> getCities() {
        // Returns the list itself, not a copy, and null until set; callers must check before
        // iterating.
        return cities;
    }

    /**
     * @param cities
     *            要设置的 cities
     */
    public void setCities(List<CityDTO> cities) {
        this.cities = cities;
    }
}
