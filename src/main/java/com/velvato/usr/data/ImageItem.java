/*
 * Serializable record of an image's id, two file paths and a selection flag that starts false.
 */
package com.velvato.usr.data;

import java.io.Serializable;

/**
 * 类描述：基础图片结构类
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = -7188270558443739436L;

    public String thumbnailPath;//用来显示缩略图
    public String sourcePath;//用来发送压缩图
    public String imageId;
    public boolean isSelected = false;
}
