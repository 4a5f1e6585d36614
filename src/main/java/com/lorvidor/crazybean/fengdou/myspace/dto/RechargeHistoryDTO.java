/*
 * A plain bean for one recharge record: its type and item names, the money paid and coins
 * received, when it happened and whether it succeeded. A JSON mapper or caller fills it only
 * through its setters, and every getter returns the stored value unchanged.
 */
package com.lorvidor.crazybean.fengdou.myspace.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.Date;

/**
 * One recharge record.
 */
public class RechargeHistoryDTO extends BaseData {

    private static final long serialVersionUID = 6890707648131396650L;

    /**
     * The name of the recharge type, kept as display text rather than a code.
     */
    private String rechargeTypeName;

    /**
     * The name of the chosen item within that type.
     */
    private String rechargeItemName;

    /**
     * Money and coin are both long, so large totals do not overflow an int.
     */
    private long money;

    private long coin;

    /**
     * This field holds a reference to a mutable Date. Changing the object after setRechargeDate
     * also changes this record.
     */
    private Date rechargeDate;

    /**
     * The accessors are named getIsSuccess and setIsSuccess, not isSuccess(), so bean-style
     * mappers see a property called "isSuccess". Renaming the pair changes the JSON name this
     * field binds to.
     */
    private boolean isSuccess;

    /**
     * @return rechargeTypeName
     */
    public String getRechargeTypeName() {
        return rechargeTypeName;
    }

    /**
     * @param rechargeTypeName
     *            要设置的 rechargeTypeName
     */
    public void setRechargeTypeName(String rechargeTypeName) {
        this.rechargeTypeName = rechargeTypeName;
    }

    /**
     * @return rechargeItemName
     */
    public String getRechargeItemName() {
        return rechargeItemName;
    }

    /**
     * @param rechargeItemName
     *            要设置的 rechargeItemName
     */
    public void setRechargeItemName(String rechargeItemName) {
        this.rechargeItemName = rechargeItemName;
    }

    /**
     * @return money
     */
    public long getMoney() {
        return money;
    }

    /**
     * @param money
     *            要设置的 money
     */
    public void setMoney(long money) {
        this.money = money;
    }

    /**
     * @return coin
     */
    public long getCoin() {
        return coin;
    }

    /**
     * @param coin
     *            要设置的 coin
     */
    public void setCoin(long coin) {
        this.coin = coin;
    }

    /**
     * @return rechargeDate
     */
    public Date getRechargeDate() {
        return rechargeDate;
    }

    /**
     * @param rechargeDate
     *            要设置的 rechargeDate
     */
    public void setRechargeDate(Date rechargeDate) {
        this.rechargeDate = rechargeDate;
    }

    /**
     * @return isSuccess
     */
    public boolean getIsSuccess() {
        return isSuccess;
    }

    /**
     * @param isSuccess
     *            要设置的 isSuccess
     */
    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
