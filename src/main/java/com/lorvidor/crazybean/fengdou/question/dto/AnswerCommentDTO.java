/*
 * Plain data holder for one evaluation of an answer. It records the answer id, whether it was
 * evaluated, the good or poor type with an optional poor reason, free text and the evaluation
 * date. CommentConvertor builds instances of it from server JSON through JsonUtil.json2Object.
 * Every field starts as null or false until a setter or the JSON mapping fills it.
 */
package com.lorvidor.crazybean.fengdou.question.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.Date;

public class AnswerCommentDTO extends BaseData {

	/**
	 * Fixed here so Java serialization does not compute its own value, which would change whenever
	 * the class's members change.
	 */
	private static final long serialVersionUID = -1978355253458893754L;

	private String answerId;

	/**
	 * Stays false unless it is set, since a boolean field defaults to false.
	 */
	private boolean hasEvaluated;
	
	private String evaluateType;  //good(好评)，poor(坏评)

	private String evaluatePoorReason; //坏评的原因(needDetail:需要更详细解答;errorAnswer:答案有错误;notClear:答案不看不明白)

	private String evaluateContent;

	private Date dateEvaluate;

	/**
	 * @return answerId
	 */
	public String getAnswerId() {
		return answerId;
	}

	/**
	 * @param answerId
	 *            要设置的 answerId
	 */
	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}
	
	/**
	 * Uses the is prefix, as JavaBean naming does for boolean getters, so the bean property is
	 * called hasEvaluated.
	 */
	public boolean isHasEvaluated() {
		return hasEvaluated;
	}

	/**
	 * @param hasEvaluated
	 *            要设置的 hasEvaluated
	 */
	public void setHasEvaluated(boolean hasEvaluated) {
		this.hasEvaluated = hasEvaluated;
	}

	/**
	 * @return evaluateType
	 */
	public String getEvaluateType() {
		return evaluateType;
	}

	/**
	 * @param evaluateType
	 *            要设置的 evaluateType
	 */
	public void setEvaluateType(String evaluateType) {
		this.evaluateType = evaluateType;
	}

	/**
	 * @return evaluatePoorReason
	 */
	public String getEvaluatePoorReason() {
		return evaluatePoorReason;
	}

	/**
	 * @param evaluatePoorReason
	 *            要设置的 evaluatePoorReason
	 */
	public void setEvaluatePoorReason(String evaluatePoorReason) {
		this.evaluatePoorReason = evaluatePoorReason;
	}

	/**
	 * @return evaluateContent
	 */
	public String getEvaluateContent() {
		return evaluateContent;
	}

	/**
	 * @param evaluateContent
	 *            要设置的 evaluateContent
	 */
	public void setEvaluateContent(String evaluateContent) {
		this.evaluateContent = evaluateContent;
	}

	/**
	 * @return dateEvaluate
	 */
	public Date getDateEvaluate() {
		return dateEvaluate;
	}

	/**
	 * @param dateEvaluate
	 *            要设置的 dateEvaluate
	 */
	public void setDateEvaluate(Date dateEvaluate) {
		this.dateEvaluate = dateEvaluate;
	}

	/**
	 * @return serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
