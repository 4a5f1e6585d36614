/*
 * Carries a single unread count in its public count field, defaulting to 0.
 */
package com.lorvidor.crazybean.fengdou.myspace.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

public class UnReadMyCircleDTO extends BaseData {
    private static final long serialVersionUID = -6172197907173972430L;
    public int count;
}
