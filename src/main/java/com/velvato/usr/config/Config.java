/*
 * Central table of the server addresses the client calls. Most constants join HOST, a path and a
 * "v" query parameter taken from VERSION, so changing VERSION or HOST changes every such address.
 * The static methods build the same kind of string on each call, and some add further query
 * parameters from their arguments. URL_UPLOADUSERICON and URL_UPLOAD are built on DATA_HOST
 * instead of HOST. Nothing else is shared beyond these constants.
 */
package com.velvato.usr.config;

public class Config
{
	/**
	 * Sent as the v parameter of nearly every address here. URL_QUESTIONS, URL_DELETE_QUESTION,
	 * URL_EVALUATE, the three pact addresses, URL_NOTIFICATIONS and URL_UPLOADUSERICON leave it
	 * out.
	 */
	public static final String VERSION = "1.0.3";

	public static final String DATA_HOST = "https://data.appvendor.example";

	//HOST
	public static final String HOST_WITHOUT_PROTOCAL = "api.appvendor.example";
	/**
	 * Built from the protocol-less name so the two stay in step. Because these are static final
	 * strings made only from constants, Java inlines them into the classes that use them, so those
	 * classes must be recompiled after a change.
	 */
	public static final String HOST = "https://" + HOST_WITHOUT_PROTOCAL;
	//test HOST without protocol
	public static final String HOST_WITHOUT_PROTOCAL_TEST = "test-api.appvendor.example";
	/**
	 * Uses the test host; no address in this class is built on it.
	 */
	public static final String HOST_S = "https://" + HOST_WITHOUT_PROTOCAL_TEST;

	public static final String CONTENT_TYPE = "application/json";

	/**
	 * Uses positional format arguments: userId 42 gives HOST + "/usr/UserInfo.do?v=1.0.3&uid=42".
	 */
	public static String getUserInfoUrl(int userId) {
		return String.format("%1$s/usr/UserInfo.do?v=%2$s&uid=%3$s",
				Config.HOST, VERSION, userId);
	}

	//用户注册时的url
	public static final String URL_REGISTER = Config.HOST + "/usr/Reg.do?v=" + Config.VERSION;
	
	//登陆page
	public static final String URL_LOGIN = Config.HOST + "/usr/Login.do?v=" + Config.VERSION;
	
	//用户首页数据请求page
	public static final String URL_GET_HOMEPAGE_DATA = Config.HOST + "/usr/Homepage.do?v=" + Config.VERSION;

	//提问page
	public static final String URL_COMMIT = Config.HOST + "/usr/Commit.do?v=" + Config.VERSION;
	
	public static final String URL_GET_CAPTCHA = Config.HOST + "/comm/Captcha.do?v=" + Config.VERSION;
	
	public static final String URL_GET_TRADE_LIST = Config.HOST + "/usr/TradeList.do?v=" + Config.VERSION;

	public static final String URL_GET_QUESTDETAIL = Config.HOST + "/usr/QuestDetail.do?v=" + Config.VERSION;
	
	public static final String URL_CONCERN = Config.HOST + "/usr/Attent.do?v=" + Config.VERSION;

	//访问
	public static final String URL_GET_VERIFYCODE = Config.HOST + "/comm/Verify.do?v=" + Config.VERSION;
	//修改密码page
	public static final String URL_MODIFY_PASSWORD = Config.HOST + "/usr/Pwd.do?v=" + Config.VERSION;

	public static final String URL_UPDATE = Config.HOST + "/comm/Update.do?v=" + Config.VERSION;

	//查询用户所关注的
	public static final String URL_COLLECTION = Config.HOST + "/usr/AttentList.do?v=" + Config.VERSION;

	//投标page
	public static final String URL_SUBMITTENDERS = Config.HOST + "/usr/Tender.do?v=" + Config.VERSION;
	
	//发布招标page
	public static final String URL_PUBTENDER = Config.HOST + "/usr/PubTender.do?v=" + Config.VERSION;

	//第三方登陆通道page
	public static final String URL_3RD_LOGIN = Config.HOST + "/usr/3rd.do?v=" + Config.VERSION;

	public static final String URL_TRADE = Config.HOST + "/usr/Trade.do?v=" + Config.VERSION;

	//查询用户所有已发布的交易
	public static final String URL_QUERYTENDER = Config.HOST + "/usr/QueryTender.do?v=" + Config.VERSION;

	/**
	 * Produces the same address as URL_COMMIT.
	 */
	public static final String URL_COMMIT_QUESTION = Config.HOST + "/usr/Commit.do?v=" + Config.VERSION;

	public static final String URL_QUESTIONS = Config.HOST + "/usr/QuestList.do";

	public static final String URL_DELETE_QUESTION = Config.HOST + "/usr/Delete.do";

	//问题类型数据请求page
	public static final String URL_PROBLEM_TYPES = Config.HOST + "/jlt/qtype.do?v=" + Config.VERSION;

	//地区数据请求page
	public static final String URL_REGION = Config.HOST + "/jlt/area.do?v=" + Config.VERSION;

	//个人数据请求page
	public static final String URL_GET_PERSONAL_DATAS = Config.HOST + "/usr/UserInfo.do?v=" + Config.VERSION;

	//账户余额情况请求page
	public static final String URL_GET_BALANCE = Config.HOST + "/usr/Balance.do?v=" + Config.VERSION;

	//律师、注册会计师等数据请求page
	public static final String URL_GET_EXPERTLIST = Config.HOST + "/usr/QueryExpert.do?v=" + Config.VERSION;

	public static final String URL_UPLOADDOC = Config.HOST + "/usr/Doc.do?v=" + Config.VERSION;

	public static final String URL_UPLOADUSERINFO = Config.HOST + "/usr/ModifyInfo.do?v=" + Config.VERSION;

	/**
	 * Plain DATA_HOST, with no path and no version parameter.
	 */
	public static final String URL_UPLOADUSERICON = DATA_HOST;

	//上传数据 page
	public static final String URL_UPLOAD= DATA_HOST + "/data/Upload.do?v=" + Config.VERSION;

	//查询专家信息 page
	public static final String URL_GET_EXPERT_DETAILS= Config.HOST + "/usr/ExpertInfo.do?v=" + Config.VERSION;;

	//查询具体用户信息 page
	public static final String URL_EXPERTINFO= Config.HOST + "/usr/ExpertInfo.do?v=" + Config.VERSION;;

	public static final String URL_CERTIFICATE = Config.HOST + "/usr/Certificate.do?v=" + Config.VERSION;

	//获取资质uri
	public static final String URL_GETCERTLIST = Config.HOST + "/usr/CertList.do?v=" + Config.VERSION;

	public static final String URL_TRADE_DETAIL = Config.HOST + "/usr/TradeDetail.do?v=" + Config.VERSION;

	//评价 page
	public static final String URL_EVALUATE = Config.HOST + "/usr/Comment.do";

	//获取评价反馈
	public static final String URL_GET_COMMENT_LIST = Config.HOST + "/usr/CommentList.do?v=" + Config.VERSION;;

	//任命书 page
	public static final String URL_GET_EMPLOY_PACT = Config.HOST + "/usr/EmployPact.do";

	//任命书修改 page
	public static final String URL_UPDATE_EMPLOY_PACT = Config.HOST + "/usr/ModifyPact.do";

	//确认任命书 page
	public static final String URL_CONFIRM_EMPLOY_PACT =  Config.HOST + "/usr/ConfirmPact.do";

	public static final String URL_FEEDBACK = Config.HOST + "/usr/Feedback.do?v=" + Config.VERSION;

	//提交评价 page
	public static final String URL_COMMENT = Config.HOST + "/usr/Comment.do?v=" + Config.VERSION;

	//获取信息列表 page
	public static final String URL_NOTIFICATIONS = Config.HOST + "/usr/Notify.do";

	//获取资料列表 page
	public static final String URL_GET_DOCUMENTLIST = Config.HOST + "/usr/DocList.do?v=" + Config.VERSION;

	public static final String URL_BIDLIST = Config.HOST + "/usr/BidList.do?v=" + Config.VERSION;

	//招标列表 page
	public static final String URL_TENDERLIST = Config.HOST + "/usr/TenderList.do?v=" + Config.VERSION;

	//投标 page
	public static final String URL_BIDDETAIL = Config.HOST + "/usr/BidDetail.do?v=" + Config.VERSION;

	//招标详情page
	public static final String URL_TENDERDETAIL = Config.HOST + "/usr/TenderDetail.do?v=" + Config.VERSION;

	//投标人列表 page
	public static final String URL_BIDDERLIST = Config.HOST + "/usr/BidderList.do?v=" + Config.VERSION;

	//交易确认 page
	public static final String URL_COMFIRMBID = Config.HOST + "/usr/ConfirmBid.do?v=" + Config.VERSION;

	//创建讨论组 page
	public static final String URL_CreateGroup = Config.HOST + "/usr/CreateGroup.do" + "?v="  + Config.VERSION;

	//获取buddyUrl page
	public static String getBuddyUrl() {
		// URL_BUDDY is declared at the end of the class. A method may refer to it before that
		// point, and as a compile-time constant its value is already set when this runs.
		return URL_BUDDY;
	}

	//手机号查询人 page
	public static String getQueryByPhoneNum() {
		return Config.HOST + "/usr/QueryByMobile.do?v=" + Config.VERSION;
	}

	//获取查询名异步请求 page
	public static String getQueryNamesUrl() {
		return Config.HOST + "/usr/QueryByID.do?v=" + Config.VERSION;
	}

	//获取好友列表 page
	public static final String URL_BUDDYLIST = Config.HOST + "/usr/BuddyList.do?v=" + Config.VERSION;

	public static String getInviteReviewUrl() {
		return Config.HOST + "/usr/InviteReview.do?v=" + VERSION;
	}

	public static String getAddMemberUrl() {
		return Config.HOST + "/usr/Share.do?v=" + VERSION;
	}

	public static String getScanFinishUrl() {
		return Config.HOST + "/usr/Scan.do?v=" + Config.VERSION;
	}

	public static String getWebloginUrl() {
		return Config.HOST + "/usr/ConfirmWeb.do?v=" + Config.VERSION;
	}

	public static String getGroupMsgUrl(String groupId, int count, long timestamp) {
		// The o and t values are fixed at 1 and 0, p carries the timestamp and c the count. For
		// example groupId "g7", count 20 and timestamp 1000 give "...&gi=g7&o=1&t=0&p=1000&c=20".
		return Config.HOST + "/usr/GroupMsgList.do?v=" + Config.VERSION
				+ String.format("&gi=%1$s&o=%2$s&t=%3$s&p=%4$s&c=%5$s"
		, groupId, 1, 0, timestamp, count);
	}

	public static String getBuddySetUrl() {
		return Config.HOST + "/usr/SetBuddy.do?v=" + Config.VERSION;
	}

	public static String getGroupDocUrl(String groupId, int count) {
		// Same endpoint as getGroupMsgUrl, but with t=1 and p=0. For example groupId "g7" and
		// count 20 give "...&gi=g7&o=1&t=1&p=0&c=20".
		return Config.HOST + "/usr/GroupMsgList.do?v=" + Config.VERSION
				+ String.format("&gi=%1$s&o=%2$s&t=%3$s&p=%4$s&c=%5$s"
				, groupId, 1, 1, 0, count);
	}

	/**
	 * 优惠卡券列表：t 优惠种类（1计时优惠卡 2代金券），su 消费目标uri，du 用户uri
	 */
	public static String getCouponList(int type, String sourceUri, String destinationUri) {
		// Arguments are inserted as given, with no URL encoding. For example type 1, sourceUri "s"
		// and destinationUri "d" append "&t=1&su=s&du=d".
		return Config.HOST + "/usr/CouponList.do?v=" + Config.VERSION
				+ String.format("&t=%1$s&su=%2$s&du=%3$s", type, sourceUri, destinationUri);
	}

	//招标专区的招标列表 page
	public static String getPrefectureTenderListUrl() {
		return Config.HOST + "/usr/PrefectureTenderList.do?v=" + Config.VERSION;
	}

	//招标专区的排行 page
	public static String getPrefectureRankingUrl() {
		return Config.HOST + "/usr/PrefectureRanking.do?v=" + Config.VERSION;
	}

	/**
	 * Returned by getBuddyUrl; see the note there on declaring it after its use.
	 */
	public static final String URL_BUDDY = Config.HOST + "/usr/Buddy.do?v=" + Config.VERSION;
}
