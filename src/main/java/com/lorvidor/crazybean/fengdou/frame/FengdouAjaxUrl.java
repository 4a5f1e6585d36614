/*
 * Builds the absolute server endpoint strings used by the app's network calls. Each one is the
 * configured server root with a fixed path appended. Every field is a static final String,
 * computed once when the class is initialized and never changed at run time. Most paths end in
 * .json. The three download entries instead end in a slash, so a caller can append a file or image
 * identifier directly, as the answer-audio download in ImagePreviewOriFragment does.
 */
package com.lorvidor.crazybean.fengdou.frame;

import com.lorvidor.crazybean.config.Config;

/**
 * Holds only constants and no instance state, so callers reach every value through static field
 * access.
 */
public class FengdouAjaxUrl {

    /**
     * Read from Config.serverUri once, when this class is initialized. Each constant below is
     * plain concatenation with no separator added, so with a root R, HTML_WEB_GUIDE becomes R +
     * "/help.html".
     */
    private static final String BASE_URL = Config.serverUri;
    
    /**
     * The only entry that points at an HTML page rather than a .json handler.
     */
    public static final String HTML_WEB_GUIDE = BASE_URL+ "/help.html";
    
    /**
     * The trailing slash lets callers append an identifier with no extra separator: an id "a1"
     * yields R + "/common/file/downloadFile.json/a1".
     */
    public static final String DOWNLOAD_FILE = BASE_URL + "/common/file/downloadFile.json/";

    /**
     * Same append-an-id form as DOWNLOAD_FILE, served from a separate image handler.
     */
    public static final String DOWNLOAD_IMAGE_FILE = BASE_URL + "/common/file/downloadImage.json/";
    
    /**
     * Also expects an identifier appended after the trailing slash.
     */
    public static final String DOWNLOAD_ORIGINAL_IMAGE_FROM_THUMB = BASE_URL + "/common/file/downloadOriginalImageFromThumbnail.json/";


    /**
     * Login and logout sit under /api/student, while most account endpoints below use /student
     * with no /api segment, so each prefix must be kept exactly as written.
     */
    public static final String LOGIN           = BASE_URL + "/api/student/phoneLogin.json";
    
    public static final String LOGOUT          = BASE_URL + "/api/student/logout.json";

    public static final String QQ_LOGIN           = BASE_URL + "/api/student/loginFromQQ.json";

    /**
     * Sits under /student, while QQ_LOGIN above uses /api/student; the two are different path
     * trees.
     */
    public static final String CHECK_QQ_LOGINED = BASE_URL + "/student/checkQQLogined.json";

    public static final String REGIST          = BASE_URL + "/student/create.json";
    
    public static final String UPDATE          = BASE_URL + "/student/update.json";

    public static final String CHANGE_PASSWORD = BASE_URL + "/student/modifyPassword.json";

    /**
     * Two separate senders exist: this one and the find-password variant below. Each is paired
     * with its own checker, CHECK_VERIFICATION_CODE and CHECK_VERIFICATION_CODE_RETRIEVE_PWD.
     */
    public static final String GET_VERIFICATION_CODE = BASE_URL
                                                             + "/student/sendVerificationCode.json";

    public static final String GET_FINDPASSWORD_VERIFICATION_CODE = BASE_URL
                                                             + "/student/sendVerificationCodeForFindPassword.json";

    public static final String CHECK_LOGINID_USED = BASE_URL
                                                          + "/student/checkLoginId.json";

    public static final String CHECK_VERIFICATION_CODE = BASE_URL
                                                          + "/student/checkValidateCode.json";
    
    public static final String RETRIEVE_PWD = BASE_URL
                                                     + "/student/findPassword.json";
    
    public static final String CHECK_VERIFICATION_CODE_RETRIEVE_PWD = BASE_URL
                                                     + "/student/CheckValidateCodeForFindPassword.json";
    
    /**
     * Audio and image uploads for a question have their own endpoints, apart from the ASK_QUESTION
     * and ASK_COMPLETE submissions.
     */
    public static final String QUESTION_AUDIO_UPLOAD = BASE_URL
                                                          + "/student/question/uploadAudioForQuestion.json";
    
    public static final String QUESTION_IMAGE_UPLOAD = BASE_URL
                                                          + "/student/question/uploadImageForQuestion.json";
    
    public static final String ASK_QUESTION = BASE_URL
                                                         + "/student/question/ask.json";

    public static final String ASK_COMPLETE = BASE_URL
                                                         + "/student/question/askComplete.json";

    public static final String QUESTION_LIST = BASE_URL
                                                          + "/student/question/questionList.json";
    
    public static final String MY_QUESTION_LIST = BASE_URL
                                                          + "/student/question/myQuestionList.json";

    
    public static final String QUESTION_ANSWER_DETAIL = BASE_URL
                                                                  + "/student/question/answerDetail.json";
    
    public static final String QUESTION_ANSWER_DISSCUSS_LIST = BASE_URL
                                                          + "/student/question/answerReplys.json";
    
    public static final String DISSCUSS_CREATE = BASE_URL
                                                              + "/student/answerReply/create.json";
    
    public static final String EVALUATE_ANSWER = BASE_URL
                                                     + "/student/answer/evaluate.json";
    
    /**
     * Lookup lists for grades, subjects, provinces and cities share the /api/common/master prefix.
     */
    public static final String GRADES_SPINNER = BASE_URL
                                                        + "/api/common/master/grades.json";

    public static final String SUBJECTS_SPINNER = BASE_URL
                                                        + "/api/common/master/subjects.json";
    
    public static final String AREA_PROVINCE = BASE_URL
                                                      + "/api/common/master/provinces.json";
    
    public static final String AREA_CITY = BASE_URL
                                                   + "/api/common/master/cities.json";
    
    public static final String TOPIC_CREATE = BASE_URL
                                                    + "/student/topic/create.json";
    
    /**
     * Topic image upload lives under /common/file alongside the download handlers, not under
     * /student/topic like the other topic endpoints.
     */
    public static final String TOPIC_IMAGE_UPLOAD = BASE_URL
                                                          + "/common/file/uploadImageForTopic.json";
    
    public static final String FRIEND_TOPIC_LIST = BASE_URL
                                                   + "/student/topic/list.json";
    
    public static final String MY_FRIEND_TOPIC_LIST = BASE_URL
                                                    + "/student/topic/myList.json";
    
    public static final String GET_TOP_LIST = BASE_URL
                                                    + "/student/topic/topList.json";
    
    public static final String TOPIC_REPLY_LIST = BASE_URL
                                                            + "/student/topicReply/list.json";
    
    public static final String TOPIC_REPLY_CREATE= BASE_URL
                                                            + "/student/topicReply/create.json";
    
     /**
      * Message endpoints use two prefixes: /message for the first three and /student/message for
      * most that follow.
      */
     public static final String MESSAGE_QUESTION_LIST= BASE_URL
                                                            + "/message/questionMessageRead.json";

     public static final String MESSAGE_SYSTEM_LIST= BASE_URL
                                                            + "/message/systemMessageRead.json";
     
     /**
      * Differs from MESSAGE_SET_READ only by the missing /student segment, so the two constants
      * target different server paths.
      */
     public static final String MESSAGE_NOTICE_MESSAGE_READ = BASE_URL
                                                               + "/message/setMessageRead.json";
     
     public static final String MESSAGE_CHECK_UNREAD_MESSAGE = BASE_URL
                                                               + "/student/message/checkUnreadMeaasge.json";
     
     public static final String MESSAGE_PERSONAL_UNREAD_COUNT = BASE_URL
                                                               + "/student/message/getPersonalUnReadCount.json";
     
     public static final String MESSAGE_SYSTEM_MESSAGE_LIST = BASE_URL
                                                               + "/student/message/systemMessageList.json";
     
     public static final String MESSAGE_PERSONAL_MESSAGE_LIST = BASE_URL
                                                               + "/student/message/personalMessageList.json";
    
     public static final String MESSAGE_SET_READ = BASE_URL
                                                               + "/student/message/setMessageRead.json";
     
     public static final String MESSAGE_QUESTION_DETAIL = BASE_URL
                                                               + "/student/question/questionDetail.json";

     public static final String MESSAGE_TOPIC_DETAIL = BASE_URL
                                                               + "/student/topic/detail.json";


     /**
      * Recharge endpoints are under /student/recharge, except RECHARGE_ALI_SUBMIT, which uses
      * /student/WapRecharge.
      */
     public static final String RECHARGE_PLAN_SELECT = BASE_URL
                                                               + "/student/recharge/masterRechargeOnline.json";
    
     public static final String RECHARGE_ALI_SUBMIT = BASE_URL
                                                               + "/student/WapRecharge/WapRechargeByAli.json";
    
     public static final String RECHARGE_TENCENT_SUBMIT = BASE_URL
                                                               + "/student/recharge/rechargeByTenpay.json";
    
     public static final String RECHARGE_BANK_SUBMIT = BASE_URL
                                                               + "/student/recharge/rechargeByBankCard.json";
     
     public static final String RECHARGE_QUESTION_CARD_SUBMIT = BASE_URL
                                                               + "/student/recharge/rechargeByCard.json";

     public static final String RECHARGE_HISTORY = BASE_URL
                                                               + "/student/recharge/rechargeHistory.json";
     
     public static final String MY_INFORMATION = BASE_URL
                                                               + "/student/myInformation.json";
           
     public static final String MY_BALANCE_COIN = BASE_URL
                                                               + "/student/getStudentBalance.json";
     
     public static final String UPLOAD_HEADIMAGE = BASE_URL
                                                               + "/student/uploadAvatar.json";
    
     public static final String TOPIC_REPLY_UNREAD_COUNT = BASE_URL
                                                               + "/student/message/getTopicReplyUnReadCount.json";
     
     public static final String QA_UNREAD_COUNT = BASE_URL
                                                               + "/student/message/getQAUnReadCount.json";

     public static final String INVITE_FRIENDS = BASE_URL
                                                               + "/student/getStudentInviteCode.json";

     /**
      * Marks messages read by topic id; the next constant does the same by question id. Both are
      * per-item counterparts to MESSAGE_SET_READ.
      */
     public static final String MESSAGE_READ_BY_TOPICID = BASE_URL
                                                               + "/student/message/setMessageReadByTopicId.json";
     
     public static final String MESSAGE_READ_BY_QUESTIONID = BASE_URL
                                                               + "/student/message/setMessageReadByQuestionId.json";
     
     public static final String UPDATE_INVITE_CODE_USED = BASE_URL
                                                               + "/student/updateInviteCode.json"; 
     
     public static final String UPDATE_PHONE = BASE_URL
                                                               + "/student/updatePhone.json";
     
     
     
}
