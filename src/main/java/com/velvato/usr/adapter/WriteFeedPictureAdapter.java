/*
 * Shows the picture grid of a feed being written: each item is either a local image file, an add
 * tile or a minus tile. Each row gets a square Fresco thumbnail and a click action chosen by the
 * item's type. Clicks go to the WriteFeedPictureOnClick callback, which decides what adding,
 * removing or previewing does. The showMinus flag switches image tiles between preview mode and
 * delete mode. It is read each time a row is filled, so a change shows only on rows filled after
 * setShowMinus is called.
 */
package com.velvato.usr.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.velvato.common.base.BaseListAdapter;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.usr.R;
import com.velvato.usr.data.WriteFeedPictureBean;

import java.io.File;
import java.util.ArrayList;

public class WriteFeedPictureAdapter extends BaseListAdapter<WriteFeedPictureBean> {

    private Activity mActivity;
    private static String TAG = "WriteFeedPictureAdapter";
    private boolean showMinus = false;//删除按钮隐藏或显示
    private WriteFeedPictureOnClick onClickPicture; //图片被点击时

    public WriteFeedPictureAdapter(Context context, WriteFeedPictureOnClick onClickPicture) {
        super(context);
        // The context must be an Activity or this cast throws ClassCastException; it is used to
        // inflate rows and to turn drawable ids into uris.
        this.mActivity = (Activity) context;
        this.onClickPicture = onClickPicture;
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        // Inflated with no parent, so the item root's layout params are not resolved against the
        // grid here.
        return View.inflate(mActivity, R.layout.item_write_feed_picture, null);
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        final SimpleDraweeView pictureIv = (SimpleDraweeView) convertView.findViewById(R.id.item_write_news_picture_iv);
        ImageView deleteIv = (ImageView) convertView.findViewById(R.id.item_write_news_picture_delete_iv);
        final WriteFeedPictureBean pictureBean = getItem(position);
        // The background and delete icon are reset first, so a view reused from another item does
        // not keep its delete icon; only a type 0 item in delete mode turns it back on.
        pictureIv.setBackgroundResource(R.color.transparent);
        deleteIv.setVisibility(View.GONE);
        Uri uri = null;
        // Type 0 is a picked image file, 1 the add tile and 2 the minus tile; each branch picks
        // the uri to load and replaces the click listener.
        switch (pictureBean.getType()) {
            case 0://普通资源图片
                uri = Uri.fromFile(new File(pictureBean.getPath()));
                if (showMinus) {
                    deleteIv.setVisibility(View.VISIBLE);//显示删除按钮
                    // In delete mode a tap on the picture itself reports the bean for removal; the
                    // delete icon gets no listener of its own here.
                    pictureIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onClickPicture != null) {
                                onClickPicture.onClickDelete(pictureBean);
                            }
                        }
                    });
                } else {
                    //删除按钮隐藏，图片显示大图
                    pictureIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //预览图片
                            if (onClickPicture != null) {
                                // The index is the first position of this path among the non-empty
                                // paths, so tiles without a path do not shift it; for items [file
                                // A, file B, add tile], tapping B gives list [A, B] and index 1,
                                // and two items with the same path both open at the first one.
                                onClickPicture.onClickPicture(getImgPathList(), getImgPathList().indexOf(pictureBean.getPath()));
                            }
                        }
                    });
                }
                break;
            case 1://添加图片资源
                // Add and minus tiles are drawn from a drawable resource id turned into a uri, not
                // from a file.
                uri = GstoneUtil.getLoacalResUri(mActivity, pictureBean.getResid());
                pictureIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //去相册中添加图片
                        if (onClickPicture != null) {
                            onClickPicture.onClickAdd();
                        }
                    }
                });
                break;
            case 2://减去图片资源
                uri = GstoneUtil.getLoacalResUri(mActivity, pictureBean.getResid());
                pictureIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickPicture != null) {
                            onClickPicture.onClickMinus();
                        }
                    }
                });
                break;
            default:
                break;
        }
        // ResizeOptions makes Fresco decode the image down to about 100 by 100 pixels instead of
        // full size, and local thumbnail previews let it show an on-device thumbnail while the
        // full decode runs.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(100, 100))//设置缩略图大小
                .setLocalThumbnailPreviewsEnabled(true)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(pictureIv.getController())
                .build();
        pictureIv.setController(controller);
        // Makes the tile square, with the height following the width.
        pictureIv.setAspectRatio(1);//宽高比设置为1
    }

    /**
     * 获取图片路径
     *
     * @return
     */
    private ArrayList<String> getImgPathList() {
        // Keeps list order and skips null and empty paths, so items carrying no path drop out and
        // the preview indexes count only real images.
        ArrayList<String> imgList = new ArrayList<String>();
        for (WriteFeedPictureBean writeFeedPictureBean : getList()) {
            String path = writeFeedPictureBean.getPath();
            if (path != null && !"".equals(path)) {
                imgList.add(path);
            }
        }
        return imgList;
    }


    public boolean isShowMinus() {
        return showMinus;
    }

    /**
     * 设置是否显示删除按钮
     *
     * @param showMinus
     */
    public void setShowMinus(boolean showMinus) {
        this.showMinus = showMinus;
    }

    static class ViewHolder {
        ImageView pictureIv;//图片
    }

    //图片被点击时的一些接口回调
    public interface WriteFeedPictureOnClick {

        /**
         * pos is an index into imgPathList.
         */
        void onClickPicture(ArrayList<String> imgPathList, int pos);

        void onClickDelete(WriteFeedPictureBean pictureBean);

        void onClickAdd();

        void onClickMinus();

    }


}
