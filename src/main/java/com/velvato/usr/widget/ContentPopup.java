/*
 * Shows a small context menu over a chat message and passes the user's choice to the hosting
 * activity. The constructor reads the message position and a type number from the intent. For text
 * it inflates a two-button layout (copy and forward); for images and files it inflates a
 * one-button forward layout, and forWardDoc records which of those two it is. Callers show it with
 * showPopupwindow for text or showPopupwindow2 for the one-button layout, passing a screen touch
 * point. Each click calls onCommand on the activity with a command code and the position, then
 * dismisses the popup, so the activity must implement IChatActivity.
 */
package com.velvato.usr.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.velvato.usr.R;
import com.velvato.usr.interfaces.IChatActivity;
import com.umeng.socialize.utils.Log;

public class ContentPopup extends PopupWindow {
	private View contentView;
	private TextView text1;
	private TextView text2;
	private View view1;
	private int pHeight;
	private int pWidth;
	private View v;
	private int type;// EMMessage.Type 的序号
	private int position;
	private Activity context;
	/**
	 * Set to -1 for images and 100 for files; the forward button's click handler checks for 100 to
	 * choose document forwarding over picture forwarding.
	 */
	int forWardDoc = -1;
	Intent mIntent;

	public ContentPopup(Activity context, View v, Intent intent) {
		super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.context = context;
		mIntent = intent;
		position = intent.getIntExtra("position", 0);
		// A missing extra gives -1, which matches none of the branches in initDate. Nothing is
		// then inflated and text1 stays null, so a popup built from such an intent must not be
		// shown.
		type = intent.getIntExtra("type", -1);
		this.v = v;
		initDate();
	}

	private void initDate() {
		if (type == EMMessage.Type.TXT.ordinal()) {
			initTextView();
		} else if (type == EMMessage.Type.IMAGE.ordinal()) {// 图片
			forWardDoc = -1;
			initImageView();

		} else if (type == EMMessage.Type.FILE.ordinal()) {// 文件
			forWardDoc = 100;
			initImageView();
		}
	}

	private void initImageView() {
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.item_context, null);
		// Measuring with spec 0 (UNSPECIFIED, size 0) gives the layout its natural size, so
		// pHeight and pWidth are known before the popup is ever shown and can be used to position
		// it.
		contentView.measure(0, 0);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// A fully transparent background keeps the layout's own look while still giving the window
		// a background drawable alongside the outside-touch setting.
		this.setBackgroundDrawable(dw);

		text1 = (TextView) contentView.findViewById(R.id.tv_forward);
		this.setContentView(contentView);
		pHeight = this.getContentView().getMeasuredHeight();
		pWidth = this.getContentView().getMeasuredWidth();
		Log.i("zhongyeqing", "mPopupwindow4444" + pHeight + pWidth);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		text1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (forWardDoc == 100) {
					// 文档转发
					forWardDoc();
				} else {
					// 图片转发
					forward_pic(v);
				}
			}
		});

	}

	private void initTextView() {
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.item_context2, null);
		contentView.measure(0, 0);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		text1 = (TextView) contentView.findViewById(R.id.tv_left);
		text2 = (TextView) contentView.findViewById(R.id.tv_right);
		view1 = contentView.findViewById(R.id.view1);
		this.setContentView(contentView);
		pHeight = this.getContentView().getMeasuredHeight();
		pWidth = this.getContentView().getMeasuredWidth();
		Log.i("zhongyeqing", "mPopupwindow4444" + pHeight + pWidth);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		text1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				copy(v);

			}
		});
		text2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forward(v);

			}
		});

	}

	public void copy(View view) {
		((IChatActivity) context).onCommand(31,
				new Intent().putExtra("position", this.position));
		finish();
	}

	public void forward(View view) {
		((IChatActivity) context).onCommand(32,
				new Intent().putExtra("position", this.position));
		finish();
	}

	public void forward_pic(View view) {
		((IChatActivity) context).onCommand(33,
				new Intent().putExtra("position", this.position));
		finish();
	}

	/**
	 * Uses text2 and view1, which only initTextView assigns, so this is for text messages;
	 * showPopupwindow2 touches only text1.
	 */
	public void showPopupwindow(int[] xy) {
		int[] location2 = new int[2];
		v.getLocationOnScreen(location2);
		Log.i("zhongyeqing", "location" + location2[0] + "-" + location2[1]);
		// Chooses placement from the touch y. With pHeight 60 the limit is 140: a touch at y=100
		// is near the top, so the popup opens downward using the down-style backgrounds; a touch
		// at y=400 puts it above the finger.
		if (xy[1] < (2 * pHeight) + 20) {
			text1.setBackgroundResource(R.drawable.content_cpoy_down_bg);
			text2.setBackgroundResource(R.drawable.content_forward_down_bg);
			view1.setBackgroundResource(R.drawable.divider_popwind_down);
			// showAsDropDown offsets from the anchor's bottom-left corner, whose screen y is
			// location2[1] plus the anchor height. Subtracting both puts the popup top at the
			// touch y, and subtracting half of pWidth centres it horizontally on the touch x.
			this.showAsDropDown(v, (xy[0] - (pWidth / 2)) - location2[0],
					xy[1] - location2[1] - v.getHeight());
		} else {
			// The extra pHeight lifts the popup so its bottom edge, not its top, lands on the
			// touch y.
			this.showAsDropDown(v, (xy[0] - (pWidth / 2)) - location2[0],
					(xy[1] - location2[1] - pHeight - v.getHeight()));
		}
	}

	public void showPopupwindow2(int[] xy) {
		int[] location2 = new int[2];
		v.getLocationOnScreen(location2);
		Log.i("zhongyeqing", "location" + location2[0] + "-" + location2[1]);
		if (xy[1] < (2 * pHeight) + 20) {
			text1.setBackgroundResource(R.drawable.content_whole_forward_down_bg);
			this.showAsDropDown(v, (xy[0] - (pWidth / 2)) - location2[0],
					xy[1] - location2[1] - v.getHeight());
		} else {
			this.showAsDropDown(v, (xy[0] - (pWidth / 2)) - location2[0],
					(xy[1] - location2[1] - pHeight - v.getHeight()));
		}
	}

	public void finish() {
		this.dismiss();
	}

	/**
	 * 文档转发
	 */
	private void forWardDoc() {
		// Unlike the other actions, this reuses the caller's original intent, so any extras it
		// carried go to the activity together with the position.
		if (mIntent != null) {
			((IChatActivity) context).onCommand(34,
					mIntent.putExtra("position", this.position));
			finish();
		}
	}
}
