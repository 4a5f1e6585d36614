/*
 * Collects shared compile-time constants. They cover stored-setting key names, paging and filter
 * parameter names, question status codes, bundle keys, rating values, recharge type codes with
 * Chinese display labels, upload compression modes, and Chinese grade and subject labels. The
 * class has no methods or state, only public static final values. Because String and int constants
 * like these are inlined into the classes that use them at compile time, changing a value requires
 * recompiling every class that refers to it.
 */
package com.lorvidor.crazybean.fengdou.frame;

public class AppConstant {

	public static final int MAX_PIC_SIZE = 600;

	public static final String ASSETS_PARTNERID_FILE_NAME = "info.txt";

	public static final String ON_ACTIONBAR_RIGHT_CLICK = "onActionbarRightClick";

	public static final String ON_ACTIONBAR_LEFT_CLICK = "onActionbarLeftClick";

	public static final String PREFERENCE_KEY_AVATAR = "avatarImg";

	public static final String PREFERENCE_KEY_LOGINID = "loginId";

	public static final String PREFERENCE_KEY_CHANNELID = "channelId";

	public static final String PREFERENCE_KEY_DEVICEID = "deviceId";

	public static final String PREFERENCE_KEY_NICKNAME = "nickName";

	public static final String PREFERENCE_KEY_PASSWORD = "password";

	public static final String PREFERENCE_KEY_PHONE = "userMobilePhone";

	public static final String PREFERENCE_KEY_GRADE = "grade";

	public static final String PREFERENCE_KEY_JSESSIONID = "JSESSIONID";

	public static final String PREFERENCE_KEY_COIN_COUNT = "coinCount";

	public static final String PREFERENCE_KEY_CITY = "city";

	public static final String PREFERENCE_KEY_PROVINCE = "province";

	public static final String PREFERENCE_KEY_SEX = "sex";

	public static final String PREFERENCE_KEY_UUID = "UUID";

	public static final String PREFERENCE_KEY_MESSAGE_FLAG_MESSAGEID = "message_messageid";

	public static final String PREFERENCE_KEY_MESSAGE_FLAG_BUSINESSID = "message_businessid";

	public static final String LAST_GET_QUESTION_LOGINED = "lastGetQuestionLogined";

	/**
	 * This is a fixed relative path with leading and trailing slashes; it is not derived from the
	 * properties-based image cache path in Config.
	 */
	public static final String IMAGE_CACHE_DIR = "/sigma_student/imageCache/";

	/**
	 * Java charset names are matched without regard to case, so this lower-case spelling resolves
	 * to UTF-8.
	 */
	public static final String UTF_8 = "utf-8";

	/** page param keys **/
	public static final String PAGE_FILTER_KEY_NEED = "need_page_filter";

	/**
	 * Paging request parameter names; the page size value that goes with them is an int, while
	 * every key here is a String.
	 */
	public static final String PAGE_FILTER_KEY_PAGE = "page";

	public static final String PAGE_FILTER_KEY_PAGESIZE = "pageSize";

	/**
	 * Default number of items per page, ten.
	 */
	public static final int PAGE_FILTER_VALUE_PAGESIZE = 10;

	public static final String PAGE_FILTER_KEY_SKIP = "skip";

	public static final String PAGE_FILTER_KEY_FIELD = "field";

	public static final String PAGE_FILTER_KEY_OPERATOR = "operator";

	public static final String PAGE_FILTER_KEY_VALUE = "value";

	public static final String PAGE_FILTER_KEY_LOGIC = "logic";

	/**
	 * filters is the plural key and filter the singular key; the two are separate values and are
	 * not interchangeable.
	 */
	public static final String PAGE_FILTER_KEY_FILTERS = "filters";

	public static final String PAGE_FILTER_KEY_FILTER = "filter";

	public static final String SEX_CODE_MALE = "male";

	public static final String SEX_CODE_FEMALE = "female";

	public static final String OUTPUT_RESPONSE_KEY_MODELS = "models";

	public static final String QUESTION_STATUS_KEY = "status";

	public static final String QUESTION_STATUS_CODE_ANSWERED = "answered";

	public static final String QUESTION_STATUS_CODE_WAITING = "waitingForDelivery";

	public static final String QUESTION_STATUS_CODE_ANSWERING = "answering";

	/**
	 * Extras keys for passing a question or topic object between screens; sender and receiver must
	 * use the same constant.
	 */
	public static final String BUNDLE_KEY_STUDENT_QUESTION_DTO = "question_detail_info";
	public static final String BUNDLE_KEY_TOPIC_DTO = "topic_detail_info";

	public static final String EVALUATETYPE_GOOD = "good";
	public static final String EVALUATETYPE_POOR = "poor";

	public static final String EVALUATEPOORREASON_NOTCLEAR = "notClear";
	public static final String EVALUATEPOORREASON_NEEDDETAIL = "needDetail";
	public static final String EVALUATEPOORREASON_ERRORANSWER = "errorAnswer";

	/**
	 * Fixed dimensions with width smaller than height, a portrait shape of 480 by 800.
	 */
	public static final int IMAGE_WIDTH = 480;
	public static final int IMAGE_HEIGHT = 800;

	// 官方话题编辑者的昵称
	public static final String OFFICIAL_TOPIC_EDITOR_NICKNAME = "疯豆APP";

	public static final String QUESTION_ANSWER_TYPE_QUICK = "quick";
	public static final String QUESTION_ANSWER_TYPE_VIDEO = "video";

	// 充值方式
	public static final String RECHARGE_TYPE_ALI = "alipay";
	/**
	 * Each recharge code here has a matching Chinese display label in the _CHINESE constants below
	 * with the same suffix, so a new recharge type needs both a code and a label.
	 */
	public static final String RECHARGE_TYPE_BANKCARD = "bankCard";
	public static final String RECHARGE_TYPE_CARD = "rechargeCard";
	public static final String RECHARGE_TYPE_TENPAY = "tenpay";

	public static final String RECHARGE_TYPE_ALI_CHINESE = "支付宝充值";
	public static final String RECHARGE_TYPE_BANKCARD_CHINESE = "银行卡充值";
	public static final String RECHARGE_TYPE_CARD_CHINESE = "答题卡充值";
	public static final String RECHARGE_TYPE_TENPAY_CHINESE = "财付通充值";

	// 登陆后跳转提醒
	public static final String LOGIN_REMIND_TITLE = "remind_title";
	/**
	 * The string values of the jump-to and jump-from keys differ from their constant names; the
	 * values are what get matched, so they must stay exactly as written.
	 */
	public static final String LOGIN_REMIND_JUMP_BUNDLE_KEY = "jump_argument";
	public static final String LOGIN_REMIND_JUMP_TO = "login_jumb_to";
	public static final String LOGIN_REMIND_JUMP_FROM = "login_jumb_from";
	public static final String LOGIN_MESSAGE_JUMP_PERSONAL_MSGTYPE = "message_personal_type";

	/**
	 * Three upload modes: no compression, compression only, and compression together with a
	 * thumbnail.
	 */
	public static final String IMAGE_UPLOAD_COMPRESSTYPE_NONE = "no_compress";
	public static final String IMAGE_UPLOAD_COMPRESSTYPE_ONLY = "compress_only";
	public static final String IMAGE_UPLOAD_COMPRESSTYPE_BOTH = "compress_thumb";

	public static final String LOGIN_DTO = "login_dto";

	/**
	 * Grade labels in school order: primary school, then junior high years one to three, then
	 * senior high years one to three.
	 */
	public static final String NJ_XIAOXUE = "小学";
	public static final String NJ_CHUYI = "初一";
	public static final String NJ_CHUER = "初二";
	public static final String NJ_CHUSAN = "初三";
	public static final String NJ_GAOYI = "高一";
	public static final String NJ_GAOER = "高二";
	public static final String NJ_GAOSAN = "高三";

	/**
	 * A single declaration with several declarators; each subject label is still a public static
	 * final String.
	 */
	public static final String
	XK_YUWEN = "语文",
	XK_SHUXUE = "数学",
	XK_HUAXUE = "化学",
	XK_YINGYU = "英语",
	XK_WULI = "物理",
	XK_SHENGWU = "生物";

	public static final String ignoreFlag="_IGNORE_";
}
