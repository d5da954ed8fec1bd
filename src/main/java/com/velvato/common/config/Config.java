package com.velvato.common.config;

import com.velvato.common.context.AppContext;

public final class Config {

	// version
	public final static String VERSION =  "1.0.3";
	// host
	public final static String HOST_WITHOUT_PROTOCAL = "api.service.example";
	public final static String HOST_WITHOUT_PROTOCAL_TEST = "test-api.service.example";

	public final static String HOST = "http://" + HOST_WITHOUT_PROTOCAL;
	public final static String HOST_DATA_PROTOCAL = "data.service.example";

	public final static String DATA_HOST = "http://" + HOST_DATA_PROTOCAL;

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
		return String.format("%1$s/%2$s/Delete.do?v=%3$s&qi=%4$s",
				HOST, AppContext.getEnvTypeName(), VERSION, groupId);
	}
	
	// 获取指定专家的信息
	public static String getExpertInfoUrl(int expertId) {
		return String.format("%1$s/%2$s/ExpertInfo.do?v=%3$s&ei=%4$s",
				HOST, AppContext.getEnvTypeName(), VERSION, expertId);
	}
	
	// 修改专家信息
	public static String getEditExpertInfoUrl() {
		return String.format("%1$s/exp/ModifyInfo.do?v=%2$s",
				HOST, VERSION);
	}
	
	// 获取专家设置信息
	public static String getExpertSetUrl() {
		return String.format("%1$s/exp/Set.do?v=%2$s", HOST, VERSION);
	}
	
	// 获取指定专家评论列表
	public static String getReviewsUrl(int expertId) {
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
		return String.format("%1$s/data/Convert.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}

	// 查询服务
	public static String getQueryServiceUrl() {
		return String.format("%1$s/%2$s/QuerySvc.do?v=%3$s",
				HOST, AppContext.getEnvTypeName(), VERSION);
	}
}
