package com.lorvidor.crazybean.whiteboard.dto.enums;

/**
 * @Description: 问题的难易程度
 */
public enum QuestionLevel {
	/**
	 * The spelling noraml matches the difficultyType strings in GetQuestionDTO, so keep both in
	 * step.
	 */
	noraml,   //普通题目
	hard,     //难题
}
