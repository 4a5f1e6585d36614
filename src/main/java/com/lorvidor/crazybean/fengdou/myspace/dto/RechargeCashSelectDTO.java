package com.lorvidor.crazybean.fengdou.myspace.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

/**
 * A recharge plan offered for online payment.
 */
public class RechargeCashSelectDTO extends BaseData {

    /**
     * Changing this breaks reading instances serialized by an earlier build.
     */
    private static final long serialVersionUID = 7893788405184598860L;

    private String id;

    private String name;

    // 价格
    private long value;

    // 有效期(天)
    private int dayUse;

    /**
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            要设置的 id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            要设置的 name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return value
     */
    public long getValue() {
        // The price is a long, so it holds no fractional part.
        return value;
    }

    /**
     * @param value
     *            要设置的 value
     */
    public void setValue(long value) {
        this.value = value;
    }

    /**
     * @return dayUse
     */
    public int getDayUse() {
        // An int count of days; it reads 0 when never set.
        return dayUse;
    }

    /**
     * @param dayUse
     *            要设置的 dayUse
     */
    public void setDayUse(int dayUse) {
        this.dayUse = dayUse;
    }
}
