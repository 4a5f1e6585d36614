/*
 * Holds a student's coin account figures (id, remaining balance, total consumed, two validity
 * dates and a billing type string) as a BaseData with plain getters and setters and no checks on
 * values.
 */
package com.lorvidor.crazybean.fengdou.myspace.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.Date;

public class StudentBalanceCoinDTO extends BaseData {
    private String studentId;
    //    剩余疯豆
    private long balanceCoin;
    //    消费总量
    private long consumeTotal;
    //    答题码有效期
    private Date coinValidDate;
    //    计费方式
    private String billingType;
    //    时间有效期
    private Date timeValidDate;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    /**
     * The count fields are primitive long, so an unset balance reads as 0, while the unset Date
     * fields read as null.
     */
    public long getBalanceCoin() {
        return balanceCoin;
    }

    public void setBalanceCoin(long balanceCoin) {
        this.balanceCoin = balanceCoin;
    }

    public long getConsumeTotal() {
        return consumeTotal;
    }

    public void setConsumeTotal(long consumeTotal) {
        this.consumeTotal = consumeTotal;
    }

    public Date getCoinValidDate() {
        return coinValidDate;
    }

    public void setCoinValidDate(Date coinValidDate) {
        this.coinValidDate = coinValidDate;
    }

    /**
     * The billing type is a free string, not tied to any enum here.
     */
    public String getBillingType() {
        return billingType;
    }

    public void setBillingType(String billingType) {
        this.billingType = billingType;
    }

    public Date getTimeValidDate() {
        return timeValidDate;
    }

    public void setTimeValidDate(Date timeValidDate) {
        this.timeValidDate = timeValidDate;
    }
}
