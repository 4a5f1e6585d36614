package com.lorvidor.crazybean.fengdou.myspace.dto;

/**
 * The comment on each constant names the payment channel it stands for.
 */
public enum RechargeType {
    questionCard,   //充值中心
    bankCard,       //银行卡支付
    aliCard,        //支付宝支付
    tencentCard     //微信支付

}
