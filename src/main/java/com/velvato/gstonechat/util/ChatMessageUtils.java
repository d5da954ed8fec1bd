/*
 * Builds outgoing group-chat text messages stamped with the current user's name under "nm", marks
 * a message as read and sent, and turns a message into a JSON object. The two builders differ only
 * in that makeSystemMessage also sets "mt" to Constant.EXT_TYPE_SYSTEM. toJSONObject reads the
 * message's attribute table by reflection, so every attribute set by the builders appears under
 * "ext" in its output.
 */
package com.velvato.gstonechat.util;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.context.AppContext;
import com.velvato.gstonechat.Constant;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: ChatMessageUtils.java 
 */
public class ChatMessageUtils {

	
	/**
	 * 创建文本聊天消息
	 * @Title: makeTextMessage 
	 * @param msg
	 * @return
	 */
	public static EMMessage makeTextMessage(String msg){
		//创建消息
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// 设置消息属性
		message.setChatType(EMMessage.ChatType.GroupChat);
		// AppContext.getCurrentUser() must return a user here; the name is read when the message
		// is built, so it records whoever is signed in at that moment.
		message.setAttribute("nm", AppContext.getCurrentUser().getName());

		TextMessageBody body = new TextMessageBody(msg);
		// 设置消息body
		message.addBody(body);
		return message;
	}
	
	/**
	 * 创建系统消息
	 * @Title: makeSystemMessage 
	 * @param msg
	 * @return
	 */
	public static EMMessage makeSystemMessage(String msg){
		//创建消息
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// 设置消息属性
		message.setChatType(EMMessage.ChatType.GroupChat);
		
		message.setAttribute("mt", Constant.EXT_TYPE_SYSTEM);
		message.setAttribute("nm", AppContext.getCurrentUser().getName());

		TextMessageBody body = new TextMessageBody(msg);
		// 设置消息body
		message.addBody(body);
		return message;
	}


	/**
	 * 把消息标为已读，发送状态置为成功
	 * @param message
	 */
	public static void setMessageReadAndStatus(EMMessage message){
		message.setUnread(false);
		// Only local state changes here: the status is assigned straight to the public field and
		// no send is made.
		message.status = EMMessage.Status.SUCCESS;
	}
	
	/**
	 * 将消息转化为json对象
	 * @Title: toJSONObject 
	 * @param msg
	 * @return
	 */
	public static JSONObject toJSONObject(EMMessage msg) throws JSONException, NoSuchFieldException, IllegalAccessException, IllegalArgumentException{
		JSONObject json = new JSONObject();

		
		// target node
		JSONArray targetNode = new JSONArray();
		// The recipient goes into a one-element array, e.g. getTo() returning "g1" gives ["g1"].
		targetNode.put(msg.getTo());

		
		// message node
		JSONObject msgNode = new JSONObject();

		// Only text messages fill the msg node; any other type leaves it as {}.
		if (EMMessage.Type.TXT == msg.getType()){
			TextMessageBody body = (TextMessageBody)msg.getBody();
			
			msgNode.put("type", "txt");
			msgNode.put("msg", body.getMessage());
		}

		// attribute node, read from the message's private attribute table via reflection
		JSONObject attrNode = new JSONObject();
		// getDeclaredField throws NoSuchFieldException when EMMessage has no field named
		// attributes, and that propagates to the caller; setAccessible lets the read succeed even
		// though the field is not public.
		Field field = EMMessage.class.getDeclaredField("attributes");
		field.setAccessible(true);
		Object obj = field.get(msg);
		Hashtable<String, Object> attributes = (Hashtable<String, Object>) obj;
		if(!attributes.isEmpty()){
			for (Iterator<String> it = attributes.keySet().iterator(); it.hasNext();) {
				String key = it.next().toString();
				Object value = attributes.get(key);
				attrNode.put(key, value);
			}
		}
		

		// The result has the shape
		// {"target":["g1"],"msg":{"type":"txt","msg":"hi"},"ext":{"nm":"name"}}.
		json.put("target", targetNode);
		json.put("msg", msgNode);
		json.put("ext", attrNode);

		return json;
	}
}
