/*
 * Builds outgoing group-chat text messages for lawyer service offers, one builder per kind of
 * service. Each builder stamps the current user's name under "nm" and a kind code from Constant
 * under "mt", adds that kind's own attributes, and attaches a text body. Prices always travel as
 * strings made by String.valueOf(float), while day counts and the pay method are stored as ints.
 */
package com.velvato.gstonechat.util;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.context.AppContext;
import com.velvato.gstonechat.Constant;

/**
 * @Title: LawyerServiceUtils.java 
 */
public final class LawyerServiceUtils {

	/**
	 * 律师委托销售（律师接单）
	 * @Title: makeRepresentMessage 
	 * @param caseName
	 * @param costPrice
	 * @param payMethod
	 * @param extraMessage
	 * @return
	 */
	public static EMMessage makeRepresentMessage(String caseName, float costPrice, 
			int payMethod, String extraMessage){
		//创建消息
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// 设置消息属性
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setAttribute("nm", AppContext.getCurrentUser().getName());
		
		// The mt value selects the kind of offer. makePrivateLawyerMessage and
		// makeOtherServiceMessage both use Constant.EXT_TYPE_OTHER and set the same sn and p
		// attributes, so they differ only in the body text.
		message.setAttribute("mt", Constant.EXT_TYPE_REPRESENT);
		message.setAttribute("cn", caseName);
		// The float is turned into text without rounding or currency formatting, e.g. 1200f
		// becomes "1200.0" and 99.5f becomes "99.5".
		message.setAttribute("p", String.valueOf(costPrice));
		// Unlike the price, the pay method is stored as an int attribute, not a string.
		message.setAttribute("pt", payMethod);
		
		// The caller's free-text note becomes the message body, so a null note reaches
		// TextMessageBody as null.
		TextMessageBody body = new TextMessageBody(extraMessage);
		
		//设置消息body
		message.addBody(body);
		return message;
	}
	
	/**
	 * 合同起草制作服务（律师接单 ）
	 * @Title: makeDrawMessage 
	 * @param fileName
	 * @param deliverDays
	 * @param modifyDays
	 * @param costPrice
	 * @param extraMessage
	 * @return
	 */
	public static EMMessage makeDrawMessage(String fileName, int deliverDays,
			int modifyDays, float costPrice, String extraMessage){
		//创建消息
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// 设置消息属性
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setAttribute("nm", AppContext.getCurrentUser().getName());
		
		message.setAttribute("mt", Constant.EXT_TYPE_DRAW);
		message.setAttribute("fn", fileName);
		// The delivery and modification day counts go in as int attributes under did and mid, e.g.
		// 3 and 7 stay 3 and 7, while the price alongside them is a string.
		message.setAttribute("did", deliverDays);
		message.setAttribute("mid", modifyDays);
		message.setAttribute("p", String.valueOf(costPrice));
		
		TextMessageBody body = new TextMessageBody(extraMessage);
		
		//设置消息body
		message.addBody(body);
		return message;
		
	}
	
	/**
	 * 私人律师服务（律师接单）
	 * @Title: makePrivateLawyerMessage 
	 * @param serviceName
	 * @param costPrice
	 * @param extraMessage
	 * @return
	 */
	public static EMMessage makePrivateLawyerMessage(String serviceName, float costPrice, String extraMessage){
		//创建消息
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// 设置消息属性
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setAttribute("nm", AppContext.getCurrentUser().getName());
		message.setAttribute("mt", Constant.EXT_TYPE_OTHER);
		message.setAttribute("sn", serviceName);
		message.setAttribute("p", String.valueOf(costPrice));
		
		TextMessageBody body = new TextMessageBody(extraMessage);
		//设置消息body
		message.addBody(body);
		return message;
	}
	
	/**
	 * 其它服务（律师接单）
	 * @Title: makeOtherServiceMessage 
	 * @param servicename
	 * @param costPrice
	 * @return
	 */
	public static EMMessage makeOtherServiceMessage(String servicename, float costPrice){
		//创建消息
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// 设置消息属性
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setAttribute("nm", AppContext.getCurrentUser().getName());
		message.setAttribute("mt", Constant.EXT_TYPE_OTHER);
		message.setAttribute("sn", servicename);
		message.setAttribute("p", String.valueOf(costPrice));
		
		// There is no separate note parameter here, so the service name doubles as the body text
		// and also appears under sn.
		TextMessageBody body = new TextMessageBody(servicename);
		//设置消息body
		message.addBody(body);
		return message;
	}
	
}
