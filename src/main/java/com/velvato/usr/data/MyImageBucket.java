/*
 * Named image group; count starts at 0, separate from imageList's size.
 */
package com.velvato.usr.data;

import java.util.List;

/**
 * 类描述：自定义的图片列表类
 */
public class MyImageBucket {

    public int count = 0;
    public String bucketName;
    public List<MyImageItem> imageList;

}
