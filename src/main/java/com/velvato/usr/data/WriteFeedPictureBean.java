/*
 * Immutable cell in the picture grid shown while writing a post: type decides whether path (a
 * local image) or resid (the image of an add or remove button) is the meaningful field.
 */
package com.velvato.usr.data;

/**
 * 发布动态时图片列表中的一格：本地图片、“添加”或“减去”按钮。
 */
public class WriteFeedPictureBean {

	private int type;// 类型：0 本地图片，1 添加按钮，2 减去按钮
	private String path;// 本地图片路径（类型 0）
	private int resid;// 按钮图片的资源id（类型 1、2）

	public WriteFeedPictureBean(int type, String path, int resid) {
		super();
		this.type = type;
		this.path = path;
		this.resid = resid;
	}

	public int getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public int getResid() {
		return resid;
	}
}
