/*
 * Serializable image record holding an id, two paths and a selection flag starting false.
 */
package com.velvato.usr.data;

import java.io.Serializable;

/**
 * 类描述：自定义的图片结构类
 */
public class MyImageItem implements Serializable {

    public String thumbnailPath;//用来显示缩略图
    public String imagePath;//用来发送压缩图
    public String imageId;
    public boolean isSelected = false;
}
