package com.lorvidor.crazybean.whiteboard.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.Date;

/**
 * @Description: 获取问题管理DTO
 */
public class GetQuestionDTO extends BaseData {

	/**
	 * Changing this value makes earlier serialized GetQuestionDTO instances incompatible.
	 */
	private static final long serialVersionUID = -3439434268889459951L;
	
	/**
	 * 主键ID
	 */
	public String id;
	
	/**
	 * 老师ID
	 */
	public String teacherId;
	
	/**
	 * 学生ID
	 */
	public String studentId;
	
	/**
	 * 老师姓名
	 */
	public String teacherName;
	
	/**
	 * 解答类型
	 */
	public String answerType;
	
	/**
	 * 提问内容
	 */
	public String contents;
	
	/**
 	 * 提问时间
 	 */
	public Date creationTime;
	
	/**
	 * 图片ID
	 */
	public String thumbnailImageId;
	
	/**
	 * 语音ID
	 */
	public String audioId;
	
	/**
	 * 老师对解答问题的一个总结
	 */
	public String summaryByTeacher;
	
	/**
	 * 答题时间
	 */
	public Date answerTime;
	
	/**
	 * 题干
	 */
	public String caption;
	
	/**
	 * 难易类型  noraml ：普通  ；hard：困难
	 */
	public String difficultyType;
	
	/**
	 * 年级
	 */
	public String gradeName;
	
	/**
	 * 科目
	 */
	public String subjectName;
	
	/**
	 * 提问学生的姓名或昵称
	 */
	public String studentNameNick;
	
	/**
	 * 性别：“ male ”：男  ，“ female ”:女  ，unknown：未知
	 */
	public String studentSex;
	
	/**
	 * 提问学生的头像ID
	 */
	public String studentThumbnailImageId;
}
