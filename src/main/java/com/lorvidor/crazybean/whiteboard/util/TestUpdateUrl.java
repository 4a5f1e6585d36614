/*
 * Builds the server endpoint URLs for posting, completing, uploading files for and fetching
 * teacher answers, each by appending a fixed path to Config.serverUri.
 */
package com.lorvidor.crazybean.whiteboard.util;

import com.lorvidor.crazybean.config.Config;

public class TestUpdateUrl {

    /**
     * Read once, when this class is initialised, so a later change to Config.serverUri does not
     * reach any of these constants.
     */
    public static final String BASE_SERVER_URL = Config.serverUri;

    public static final String IMAGE_UPLOAD_URL = BASE_SERVER_URL
    		+ "/teacher/answer/uploadImageForAnswer.json";

    public static final String SOUND_UPLOAD_URL = BASE_SERVER_URL
    		+ "/teacher/answer/uploadAudioForAnswer.json";

    		public static final String BOARD_UPLOAD_URL = BASE_SERVER_URL
    		+ "/teacher/answer/uploadJsonForAnswer.json";

    public static final String POST_ANSWER = BASE_SERVER_URL
    		+ "/teacher/answer/answer.json";

    public static final String COMPLETE_ANSWER = BASE_SERVER_URL
			+ "/teacher/answer/answerComplete.json";
    
    /**
     * 参数：
     * 1: question ID
     */
    public static final String GET_V_ANSWER_JSON = BASE_SERVER_URL
			+ "/teacher/question/answerDetail.json";
    
    public static final String TEACHER_GET_ANSWER = BASE_SERVER_URL
    		+ "/teacher/question/getTeacherDistributQuestion.json";

}
