/*
 * Declares what a chat screen offers its helpers: loading temporary-group members, filling a
 * TextView with a member's display name, exposing its ChatFragment, tracking the playing message
 * id, and handling avatar clicks and indexed commands.
 */
package com.velvato.usr.interfaces;

import android.content.Intent;
import android.widget.TextView;

import com.velvato.usr.fragment.ChatFragment;

public interface IChatActivity {

	/**
	 * 根据临时群组id，加载临时群组数据
	 */
	public void getGroupMemberInfo();
	
	/**
	 * 根据用户的uri，加载用户昵称：如果是本人显示：我，其他显示用户nickname
	 * @param textView
	 * @param toUri
	 */
	public void loadMemberName(TextView textView, String toUri);
	
	public ChatFragment getFragment();
	
	public String getPlayMsgId();
	
	public void setPlayMsgId(String msgId);
	
	public void onAvatarClick(String uri);
	
	public void onCommand(int index, Intent data);
}
