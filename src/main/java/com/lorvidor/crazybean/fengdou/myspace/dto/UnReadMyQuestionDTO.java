/*
 * Holds one public int count of unread items, 0 until assigned.
 */
package com.lorvidor.crazybean.fengdou.myspace.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

public class UnReadMyQuestionDTO extends BaseData {
    private static final long serialVersionUID = 4104452713271463466L;
    public int count;
}
