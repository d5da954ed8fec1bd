/*
 * Plays a frame-by-frame animation on an ImageView by decoding one drawable resource at a time.
 * The first frame shows at once, and each next one is posted to the view mDuration milliseconds
 * later. Only the bitmap on screen is held, and it is recycled just before the next is decoded.
 * After the last frame the callback runs; for the splash screen constructor it starts
 * EntryActivity and finishes that activity.
 */
package com.velvato.usr.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.velvato.usr.activity.EntryActivity;

/**
 * 逐帧动画
 */

public class SceneAnimation {
    // 动画播放完成的回调接口
    public interface Callback {
        void onComplete();
    }

    // 每一帧动画图片
    private int[] mFrameRess;
    // 最后一帧图片的序号
    private int mLastFrameNo;
    // 每一帧切换的时间间隔
    private int mDuration;
    private ImageView iv;
    private Bitmap bmp;
    // 回调接口
    private Callback callback;

    /**
     * 指定要播放的图片资源序列
     *
     * @param frameRess 播放图片资源的id数组
     * @param duration  每一张图片播放的间隔时间
     */
    public SceneAnimation(int[] frameRess, int duration) {
        this.mFrameRess = frameRess;
        this.mDuration = duration;
        // Playback ends once the frame at this index has been shown; with 4 frames it is 3.
        this.mLastFrameNo = frameRess.length - 1;

    }

    /**
     * 在启动页上播放，播放完后进入EntryActivity并关闭启动页
     *
     * @param imageView 播放的ImageView
     * @param frameRess 播放图片资源的id数组
     * @param duration  每一张图片播放的间隔时间
     * @param activity  启动页
     */
    public SceneAnimation(ImageView imageView, int[] frameRess, int duration, final Activity activity) {
        this(frameRess, duration);
        // Playback starts inside the constructor, so creating this object is enough to run the
        // splash animation.
        play(imageView, new Callback() {
            @Override
            public void onComplete() {
                activity.startActivity(new Intent(activity, EntryActivity.class));
                activity.finish();
            }
        });
    }

    /**
     * 递归播放 每一帧动画
     *
     * @param frameNO 帧序号 从0开始
     */
    private void playScene(final int frameNO) {
        if (frameNO == 0) {
            bmp = BitmapFactory.decodeResource(iv.getResources(),
                    mFrameRess[0]);
            iv.setImageBitmap(bmp);
            // Frame 1 is not shown now; this call only schedules it one interval later.
            playScene(1);
        } else {
            // Posting on the view runs each frame on the UI thread; with 3 frames and 100 ms,
            // frame 0 shows at 0 ms, frame 1 at 100 ms and frame 2 at 200 ms, followed directly by
            // onComplete.
            iv.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 回收上一张图片占用的内存
                    bmp.recycle();
                    bmp = BitmapFactory.decodeResource(
                            iv.getResources(), mFrameRess[frameNO]);
                    iv.setImageBitmap(bmp);

                    // 如果是最后一张图片
                    if (frameNO == mLastFrameNo) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else {
                        playScene(frameNO + 1);
                    }
                }
            }, mDuration);
        }
    }

    /**
     * 外部调用此方法 播放
     *
     * @param imageView ImageView对象
     * @param callback  动画播放完成时的回调接口
     */
    public void play(ImageView imageView, Callback callback) {
        // Kept in fields because the delayed runnables read the view and callback when they run,
        // not when they are posted.
        iv = imageView;
        this.callback = callback;
        playScene(0);
    }

}
