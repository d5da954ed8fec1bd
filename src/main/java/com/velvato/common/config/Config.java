package com.velvato.common.config;

import com.velvato.common.context.AppContext;

public final class Config {

	// version
	public final static String VERSION =  "1.0.3";
	// host
	public final static String HOST_WITHOUT_PROTOCAL = "api.service.example";
	public final static String HOST_WITHOUT_PROTOCAL_TEST = "test-api.service.example";

	/**
	 * HOST is built from compile-time constants, so it is itself a constant and never changes
	 * between the user and expert environments; only the path segment does.
	 */
	public final static String HOST = "https://" + HOST_WITHOUT_PROTOCAL;
	public final static String HOST_DATA_PROTOCAL = "data.service.example";

	/**
	 * Built the same way as HOST, from the data host name.
	 */
	public final static String DATA_HOST = "https://" + HOST_DATA_PROTOCAL;

	// 发送群聊消息url
	public static String getSendMsgUrl() {
		return String.format("%1$s/%2$s/SendMsg.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}
	
	// 获取聊天群列表
	public static String getGroupListUrl() {
		return String.format("%1$s/%2$s/GroupList.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}
	
	// 获取指定群信息
	public static String getGroupInfoUrl(String groupId) {
		// With groupId "g1" and environment "usr", this gives
		// ".../usr/GroupInfo.do?v=1.0.3&gi=g1".
		return String.format("%1$s/%2$s/GroupInfo.do?v=%3$s&gi=%4$s",
				HOST, AppContext.getEnvTypeName(), VERSION, groupId);
	}
	
	// 获取指定ID的名字
	public static String getNamesUrl() {
		return String.format("%1$s/%2$s/QueryByID.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}
	
	// 向指定群邀请成员
	public static String getAddMemberUrl() {
		return String.format("%1$s/%2$s/InviteJoinGroup.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 群聊重命名
	public static String getGroupRenameUrl() {
		return String.format("%1$s/%2$s/ModifyGroupInfo.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}
	
	// 退出指定群聊
	public static String getQuitGroupUrl(String groupId) {
		// The group id goes in the "qi" parameter, not "gi" as in getGroupInfoUrl.
		return String.format("%1$s/%2$s/Delete.do?v=%3$s&qi=%4$s",
				HOST, AppContext.getEnvTypeName(), VERSION, groupId);
	}
	
	// 获取指定专家的信息
	public static String getExpertInfoUrl(int expertId) {
		// The int id is formatted through %s, so it appears as a plain decimal, for example
		// "ei=42".
		return String.format("%1$s/%2$s/ExpertInfo.do?v=%3$s&ei=%4$s",
				HOST, AppContext.getEnvTypeName(), VERSION, expertId);
	}
	
	// 修改专家信息
	public static String getEditExpertInfoUrl() {
		// The segment is always "exp" here, whatever the current environment is.
		return String.format("%1$s/exp/ModifyInfo.do?v=%2$s",
				HOST, VERSION);
	}
	
	// 获取专家设置信息
	public static String getExpertSetUrl() {
		// Also fixed to the "exp" segment and takes no arguments.
		return String.format("%1$s/exp/Set.do?v=%2$s", HOST, VERSION);
	}
	
	// 获取指定专家评论列表
	public static String getReviewsUrl(int expertId) {
		// The query always carries c=10000 and p=0, and the caller cannot change them.
		return String.format("%1$s/%2$s/CommentList.do?v=%3$s&ei=%4$s&c=10000&p=0",
				HOST, AppContext.getEnvTypeName(), VERSION, expertId);
	}
	
	// 获取订单详情
	public static String getTraeDetailUrl(String tradeNo) {
		return String.format("%1$s/%2$s/TradeDetail.do?v=%3$s&tn=%4$s",
				HOST, AppContext.getEnvTypeName(), VERSION, tradeNo);
	}
	
	// 查询订单状态
	public static String getTraeStatusUrl() {
		// Same endpoint as getTradeStatusUrl, but with no "tn" parameter.
		return String.format("%1$s/%2$s/QueryMsgStat.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 新建群聊
	public static String getCreateGroupUrl() {
		return String.format("%1$s/%2$s/CreateGroup.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 转化成PDF
	public static String getDocConvertUrl() {
		// The path segment is always "data". The environment name is still passed as argument 2,
		// but the pattern never refers to %2$s, so the version fills %3$s.
		return String.format("%1$s/data/Convert.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 查询服务
	public static String getQueryServiceUrl() {
		return String.format("%1$s/%2$s/QuerySvc.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 查询订单状态
	public static String getTradeStatusUrl(String tradeNo) {
		// With trade number "T9", this gives ".../QueryMsgStat.do?v=1.0.3&tn=T9".
		return String.format("%1$s/%2$s/QueryMsgStat.do?v=%3$s&tn=%4$s",
				HOST, AppContext.getEnvTypeName(), VERSION, tradeNo);
	}

	// 绑定手机号
	public static String getBindMobileNoUrl() {
		return String.format("%1$s/%2$s/BindMobile.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 顾问团分组列表
	public static String getBuddyGroupListUrl() {
		return String.format("%1$s/%2$s/BuddyGroupList.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 新建、重命名、删除顾问团分组
	public static String getBuddyGroupUrl() {
		return String.format("%1$s/%2$s/BuddyGroup.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 顾问团分组成员的添加、移除
	public static String getEditBuddyGroupUrl() {
		return String.format("%1$s/%2$s/EditBuddyGroup.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 二维码名片内容
	public static String getScanBarcodeUrl() {
		return String.format("%1$s/%2$s/ScanBarcode.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 互评：提交评价
	public static String getEachotherReviewUrl() {
		return String.format("%1$s/%2$s/EachotherReview.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 互评：评价列表
	public static String getEachotherReviewsUrl() {
		return String.format("%1$s/%2$s/EachotherReviews.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 法律文库
	public static String getLawlibraryUrl() {
		return String.format("%1$s/%2$s/LawLibrary.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 法律文库文档的访问权限
	public static String getLawLibraryAuthUrl(String oss, String type) {
		// Both values are inserted without encoding, so an oss value that contains "&" or "="
		// would change the query.
		return String.format("%1$s/%2$s/LawLibraryAuth.do?v=%3$s&oss=%4$s&t=%5$s",
				HOST, AppContext.getEnvTypeName(), VERSION, oss, type);
	}

	// 文档解读文件名
	public static String getUnscrambleFileName() {
		return String.format("%1$s/%2$s/UnscrambleFileName.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 网页法律服务的地址
	public static String getDispatchUrl() {
		return String.format("%1$s/%2$s/Dispatch.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 法律服务套餐
	public static String getLegalPackagesUrl() {
		return String.format("%1$s/%2$s/LegalPackages.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 按优惠码查询法律服务套餐
	public static String getLegalPackagesByInviteUrl(String inviteCode) {
		// Same endpoint as getLegalPackagesUrl, with the code added as "ic".
		return String.format("%1$s/%2$s/LegalPackages.do?v=%3$s&ic=%4$s",
				HOST, AppContext.getEnvTypeName(), VERSION, inviteCode);
	}

	// 优惠码是否有效
	public static String getInviteCodeValid(String inviteCode, int type) {
		// Returns a URL, not a validity result. The int type appears as decimal in "t".
		return String.format("%1$s/%2$s/InviteCodeValid.do?v=%3$s&ic=%4$s&t=%5$s",
				HOST, AppContext.getEnvTypeName(), VERSION, inviteCode, type);
	}

	// 已开通的法律服务
	public static String getLegalServiceListUrl() {
		return String.format("%1$s/%2$s/LegalServiceList.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 法律服务开通日志
	public static String getLegalServiceLogUrl(int serviceType) {
		return String.format("%1$s/%2$s/LegalServiceLog.do?v=%3$s&t=%4$s",
				HOST, AppContext.getEnvTypeName(), VERSION, serviceType);
	}

	// 法律服务的到期日
	public static String getLegalServiceLimitDateUrl(int serviceType) {
		// AppContext.loadServiceAuthority calls this with types 21 and 23 and reads "dt" from the
		// JSON response.
		return String.format("%1$s/%2$s/LegalServiceLimitDate.do?v=%3$s&t=%4$s",
				HOST, AppContext.getEnvTypeName(), VERSION, serviceType);
	}

	// 365服务价格
	public static String getPlus365ServicePriceUrl() {
		return String.format("%1$s/%2$s/Plus365ServicePrice.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 产品价格
	public static String getProductPriceUrl(int productType) {
		return String.format("%1$s/%2$s/ProductPrice.do?v=%3$s&t=%4$s",
				HOST, AppContext.getEnvTypeName(), VERSION, productType);
	}

	// 发表圈子评论
	public static String getPublishCommentFeedUrl() {
		return String.format("%1$s/%2$s/PublishCommentFeed.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 提现账户信息
	public static String getWithDrawInfoUrl() {
		return String.format("%1$s/%2$s/WithDrawInfo.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 提现
	public static String getWithDrawUrl() {
		return String.format("%1$s/%2$s/WithDraw.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 圈子动态列表
	public static String getCircleFeedListUrl() {
		return String.format("%1$s/%2$s/FeedList.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 圈子动态点赞、取消点赞
	public static String getLoveFeedUrl() {
		return String.format("%1$s/%2$s/LoveFeed.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 圈子动态详情
	public static String getFeedDetailUrl(long feedId) {
		// The long feed id is written in full as a decimal, for example "fid=1234567890123".
		return String.format("%1$s/%2$s/FeedDetail.do?v=%3$s&fid=%4$s",
				HOST, AppContext.getEnvTypeName(), VERSION, feedId);
	}

	// 发布圈子动态
	public static String getPublishFeedUrl() {
		return String.format("%1$s/%2$s/PublishFeed.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}
}
