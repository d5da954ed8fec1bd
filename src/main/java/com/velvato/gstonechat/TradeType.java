/*
 * Maps trade type codes to localized names and builds the notification text for trade messages;
 * only account charging yields a non-empty notification.
 */
package com.velvato.gstonechat;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.velvato.common.utils.CurrencyUtils;

/**
 * 交易类型
 */
public final class TradeType {
	/**
	 * 充值/转账
	 */
	public static final int ACCOUNT_CHARGING = 88;
	/**
	 * 兑换心+分
	 */
	public static final int SENT_HEART = 1;
	/**
	 * 兑换图文咨询
	 */
	public static final int CONV_PIC_TEXT = 2;
	/**
	 * 兑换电话咨询
	 */
	public static final int CONV_TEL = 3;
	/**
	 * 兑换充值转发
	 */
	public static final int CHARGING_FORWARD = 4;
	/**
	 * 扣除投标保证金
	 */
	public static final int TENDER_DEPOSIT = 5;
	/**
	 * 审核流程管控
	 */
	public static final int FLOW_SUPERVISION = 6;
	/**
	 * 未知
	 */
	public static final int OTHER_SERVICE = 99;
	
	/**
	 * 获取交易类型名称
	 * @param tradeType
	 * @return
	 */
	public static String getTradeTypeName(Context context, int tradeType){
		// Codes 1–6 and 88 each have their own string; 99 and any unlisted code, such as 7, fall
		// through to the trade_type_99 text.
		String ret = "";
		switch (tradeType) {
		case SENT_HEART:
			ret = context.getString(R.string.trade_type_1);
			break;

		case CONV_PIC_TEXT:
			ret = context.getString(R.string.trade_type_2);
			break;
			
		case CONV_TEL:
			ret = context.getString(R.string.trade_type_3);
			break;
			
		case CHARGING_FORWARD:
			ret = context.getString(R.string.trade_type_4);
			break;
			
		case TENDER_DEPOSIT:
			ret = context.getString(R.string.trade_type_5);
			break;
			
		case FLOW_SUPERVISION:
			ret = context.getString(R.string.trade_type_6);
			break;
		case ACCOUNT_CHARGING:
			ret = context.getString(R.string.trade_type_88);
			break;
			
		case OTHER_SERVICE:
		default:
			ret = context.getString(R.string.trade_type_99);
			break;
		}
		
		return ret;
	}
	
	/**
	 * 格式化展示通知格式
	 * @param tradeType
	 * @param message
	 * @return
	 */
	public static String formatNotificationMessage(Context context, int tradeType, EMMessage message){
		StringBuilder ret = new StringBuilder();
		
		// The fee comes from the message attribute "fe" and defaults to "0". It is parsed before
		// the switch, so a non-numeric value throws NumberFormatException for every trade type.
		String fieldStr = message.getStringAttribute("fe", "0");
		float fee = Float.parseFloat(fieldStr);
		String feeStr = CurrencyUtils.formatCurrency(context, fee);
		// Only ACCOUNT_CHARGING adds text: e.g. fe "12.5" is parsed to 12.5, formatted by
		// CurrencyUtils and put into charging_format. Every other type returns an empty string.
		switch (tradeType) {
		case ACCOUNT_CHARGING:
			ret.append(context.getString(R.string.charging_format, feeStr));
			break;

		default:
			break;
		}
		
		return ret.toString();
	}
}
