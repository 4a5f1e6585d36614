/*
 * Lists the two question types, video and farst, as constants.
 */
package com.lorvidor.crazybean.whiteboard.dto.enums;

/**
 * @Description: 问题类型
 */
public enum QuestionType {
	video,
	farst,
}
