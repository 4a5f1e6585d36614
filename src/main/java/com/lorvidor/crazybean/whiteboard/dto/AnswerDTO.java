/*
 * Holds one answer record as public string fields: its content and file content, the question it
 * answers, and the teacher and student involved; AnswerDTOConvertor builds instances from JSON.
 */
package com.lorvidor.crazybean.whiteboard.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

/**
 * @Description: 解答管理DTO
 */
public class AnswerDTO extends BaseData {

	private static final long serialVersionUID = -8087230700657690271L;
	
	/**
	 * 解答内容
	 */
	public String contents;
	
	/**
	 * 解答文件内容
	 */
	public String jsonFileContent;
	
	/**
	 * 问题id
	 */
	public String questionId;
	
	public String id;
	
	/**
	 * 老师的ID
	 */
	public String teacherId;
	
	/**
	 * 老师状态
	 */
	public String teacherStatus;
	
	/**
	 * 学生id
	 */
	public String studentId;
	
	/**
	 * 老师姓名
	 */
	public String teacherName;
}
