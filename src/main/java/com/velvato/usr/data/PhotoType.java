/*
 * Int constants tagging a photo: 0 ordinary image, 1 avatar.
 */
package com.velvato.usr.data;

public class PhotoType {

    /**普通图片*/
    public static final int IMAGE = 0;
    /**用户头像*/
    public static final int AVATAR = 1;
}
