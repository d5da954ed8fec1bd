/*
 * Shows the user's certificates as an image grid loaded from a server list request, and lets the
 * user add one from the camera or gallery, delete checked ones, or hand one image name back to the
 * calling activity. onCreate reads the "choose" extra, builds the action bar and views, then
 * getSSO_PhotoData fills CertList and rebinds the grid. Adding runs PopupWindows, then takePhoto
 * or a gallery pick, then onActivityResult, setOSS_PhotoData (upload) and submitUserInfo (register
 * the key), which clears CertList and reloads it. Deleting posts one request per checked item, and
 * each successful reply removes that id from the adapter. The adapter, CertList, mode_select and
 * path are shared across these asynchronous steps.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.storage.LocalFile;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.common.widget.CustomProgressDialog;
import com.velvato.usr.R;
import com.velvato.usr.data.ImageItem;
import com.velvato.usr.data.MyCertificateInfo;
import com.velvato.usr.utils.MyAppa;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class MyCertificateActivity extends Activity implements OnClickListener{

	/**
	 * Request code for the camera; it must differ from REQUEST_IMAGE_ALBUM (1) because
	 * onActivityResult switches on the two values.
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * Image name returned by the send button; when nothing is checked it keeps its earlier value,
	 * which is null before any assignment.
	 */
	private String co;
	/**
	 * Read from the "choose" extra; when true the select button and bottom bar are hidden and a
	 * tap returns the tapped certificate to the caller.
	 */
	private boolean choose;
	private Context context;
	/**
	 * Target file for the camera, set by takePhoto before the camera starts and read back in
	 * onActivityResult; the empty string means no photo was requested.
	 */
	private String path = "";
	/**
	 * Static, so it is shared by every instance and keeps entries across launches; the camera
	 * branch stops adding once it holds 50 items.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private TextView tv_AllComplete,tv_HeadTitle,tv_add_certificate,tv_delete_certificate,
	tv_send_certifecate;
	private ImageView iv_Allback;
	private GridAdapter adapter; 
	private GridView gv_cer;
	private String ObjectKey_Name;
	/**
	 * Reused one-element list: each upload clears it and puts in the new object name before
	 * passing it to submitUserInfo.
	 */
	private ArrayList<String> img_List = new ArrayList<String>();
	private ArrayList<String> photosArrayList;
	public static final int REQUEST_IMAGE_ALBUM = 1;
	private TextView actionRight;
	/**
	 * Multi-select state toggled by the action bar button; while true, taps flip an item's checked
	 * flag instead of opening the viewer.
	 */
	private boolean mode_select;
	/**
	 * Filled by getSSO_PhotoData and bound to the grid; submitUserInfo clears it before reloading,
	 * so entries are not duplicated.
	 */
	private ArrayList<MyCertificateInfo> CertList = new ArrayList<MyCertificateInfo>();
	/**
	 * Shown in place of the grid whenever the loaded or remaining certificate list is empty.
	 */
	private LinearLayout Layout_Remind;
	private LinearLayout LinearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_certificate);
		context = MyCertificateActivity.this;
		// Publishes this instance through a static field of MyAppa.
		MyAppa.myCertifivateAct=this;
		choose = getIntent().getBooleanExtra("choose",false);
		// choose must be read first because both initializeActionBar and initView branch on it;
		// initView must run before getSSO_PhotoData, whose callback uses gv_cer, Layout_Remind and
		// bindGridView.
		initializeActionBar();
		initData();
		initView();
		getSSO_PhotoData();
	}
	private void initializeActionBar() {
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.actionbar_gstone_rtext);
        View customView = bar.getCustomView();
        TextView tv_ActionBarBackground = (TextView) customView.findViewById(R.id.action_title);
        tv_ActionBarBackground.setText(R.string.my_certificate);
        View view_TitleLeft = customView.findViewById(R.id.action_left);
        view_TitleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
        actionRight = (TextView) customView.findViewById(R.id.action_right);
        actionRight.setTextColor(0xff43b0e2);
        actionRight.setText(R.string.choose);
        if (choose) {
        	actionRight.setVisibility(View.GONE);
		}else {
			actionRight.setVisibility(View.VISIBLE);
		}
        actionRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setModeSelect(!mode_select);
			}
		});
	}
	/**
	 * Turning select mode on only changes the label; turning it off also clears every checked flag
	 * in the current adapter and redraws, so adapter must already exist.
	 */
	private void setModeSelect(boolean flag) {
        mode_select = flag;
        if (mode_select) {
        	actionRight.setText(R.string.cancel);
        } else {
        	actionRight.setText(R.string.choose);
        	adapter.cancelAll(); //点击取消的时候，全部CheckBox的值置空
        	adapter.notifyDataSetChanged();
        }
    }
	private void initView() {
		iv_Allback = (ImageView) findViewById(R.id.iv_Allback);
		tv_HeadTitle = (TextView) findViewById(R.id.tv_HeadTitle);
		tv_AllComplete = (TextView) findViewById(R.id.tv_AllComplete);
		Layout_Remind = (LinearLayout) findViewById(R.id.Layout_Remind);
		LinearLayout = (LinearLayout) findViewById(R.id.linearLayout2);
		if (choose) {
			LinearLayout.setVisibility(View.GONE);
		}else {
			LinearLayout.setVisibility(View.VISIBLE);
		}
		//底部选项
		tv_send_certifecate = (TextView) findViewById(R.id.tv_send_certifecate);
		tv_send_certifecate.setOnClickListener(this);
		tv_add_certificate = (TextView) findViewById(R.id.tv_add_certificate);
		tv_add_certificate.setOnClickListener(this);
		tv_delete_certificate = (TextView) findViewById(R.id.tv_delete_certificate);
		tv_delete_certificate.setOnClickListener(this);
		gv_cer = (GridView) findViewById(R.id.gv_cer);
		//去除gridView选中时的背景色
		gv_cer.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		gv_cer.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				  // getItemId returns 0 for every position, so this test holds for any tap.
				  if (id >= 0) {
					  MyCertificateInfo item = (MyCertificateInfo) parent.getItemAtPosition(position);
					  if (choose){
							Intent chatIntent = new Intent();
							chatIntent.putExtra("fn","");
							// Uses the last name in the certificate's object list as its image;
							// the list must be non-empty or get(size-1) throws.
							chatIntent.putExtra("on", item.getCertificate_object_list().get(item.getCertificate_object_list().size()-1));
							setResult(Activity.RESULT_OK, chatIntent);
							finish();
						}else {
							if (mode_select) {
								item.setChecked(!item.isChecked());
								adapter.notifyDataSetChanged();
							}else {
								//进入查看
								goPhotoViewerActivity(position);
							}
						}
				}
			}
		});
		// CertList is still empty here; bindGridView replaces this adapter once the server list
		// arrives.
		adapter = new GridAdapter(this,CertList);
		gv_cer.setAdapter(adapter);
	}
	/**
	 * Builds one image name per certificate (its last object), so the grid position passed as
	 * "pos" indexes the same certificate in "photos".
	 */
	private void goPhotoViewerActivity(int position) {
		ArrayList<MyCertificateInfo> arr = adapter.getData();
		ArrayList<String> photos = new ArrayList<String>();
		for (MyCertificateInfo item : arr) {
			photos.add(item.getCertificate_object_list().get(
					item.getCertificate_object_list().size()-1));
		}
		Intent intent = new Intent(this,PhotoViewerActivity.class);
		intent.putExtra("pos", position);
		intent.putExtra("photos", photos);
		startActivity(intent);
	}
	//向adapter绑定数据
	private void bindGridView(ArrayList<MyCertificateInfo> arr){
		// A new adapter is created on every bind, so the adapter field always refers to the list
		// shown; checked flags live on the items themselves.
		adapter = new GridAdapter(this,arr);
		gv_cer.setAdapter(adapter);
	}
	/**
	 * Appends the optional "image_list" extra to the static mDataList; entries from earlier
	 * launches remain because the list is never cleared here.
	 */
	private void initData() {
		List<ImageItem> incomingDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		if (incomingDataList != null) {
			mDataList.addAll(incomingDataList);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_Allback:
			finish();
			break;
		case R.id.tv_send_certifecate:
			// The loops overwrite co each time, so it ends as the last image of the last checked
			// certificate; with A [a1,a2] and C [c1] checked, co becomes c1.
			ArrayList<MyCertificateInfo> list = adapter.getData();
			//取最后一个选中证书的最后一张图片
			for(int i=0;i<list.size();i++){
				MyCertificateInfo item = list.get(i);
				if (item.isChecked()) {
					for (int j = 0; j < item.getCertificate_object_list().size(); j++) {
						co = item.getCertificate_object_list().get(j);
					}
				}
			}
			Log.i("当前选中的图片名字", co+"");
			Intent chatIntent = new Intent();
			chatIntent.putExtra("fn","");
			chatIntent.putExtra("on", co);
			Log.v("chatIntent", co+"-------");
			// 设置Result,并返回Intent数据
			setResult(Activity.RESULT_OK, chatIntent);
			// 结束当前Activity
			finish();
			break;
		case R.id.tv_add_certificate:
			// Leaves select mode first so checked flags do not carry over into the add flow.
			setModeSelect(false);
			// The popup shows itself in its constructor, so the reference is not used afterwards.
			PopupWindows pop_send = new PopupWindows(MyCertificateActivity.this,gv_cer);
			break;
		case R.id.tv_delete_certificate:
			// Deletions are asynchronous; checks are cleared immediately after the requests go
			// out, which is harmless because replies remove items by id, not by flag.
			doDeleteCertificates();
			setModeSelect(false);
			break;
		default:
			break;
		}
	}
	/**
	 * Sends one delete request per checked item; the list is not changed inside this loop, so
	 * indices stay valid while it runs.
	 */
	private void doDeleteCertificates() {
		ArrayList<MyCertificateInfo> list = adapter.getData();
		for(int i=0;i<list.size();i++){
			MyCertificateInfo item = list.get(i);
			if (item.isChecked()) {
				int photoId = list.get(i).getCertificate_id();
				deletePhoto(photoId, i);
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			if (item.getItemId() == R.id.action_settings) {
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Wraps the caller's list directly, so add and remove calls here change CertList or whichever
	 * list was last bound.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; //视图容器
		private int selectedPosition = 0;// 选中的位置
		private Context context;
		private ArrayList<MyCertificateInfo> list;

		public GridAdapter(Context context,ArrayList<MyCertificateInfo> list) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.list = list;
		}
		public void cancelAll() {
            //将图片全部设为未选择状态
            for (int i = 0; i < list.size(); i++) {
            	list.get(i).setChecked(false);
            }
        }
		public ArrayList<MyCertificateInfo> getData(){
			return list;
		}
		public void addCertificate(MyCertificateInfo item){
			list.add(item);
		}
		/**
		 * Removes only the first item whose id matches; an unknown id leaves the list unchanged.
		 */
		public void removeCertificate(int certId) {
			for (int i=0; i<list.size(); i++) {
				MyCertificateInfo item = list.get(i);
				if (item.getCertificate_id() == certId) {
					list.remove(i);
					break;
				}
			}
		}
		public void removeCertificateAt(int position){
			list.remove(position);
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;  
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				holder.iv_CheckShow = (ImageView) convertView.findViewById(R.id.iv_CheckShow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each object name is decoded in turn and each hit overwrites the image, so the last
			// locally available file is what shows; missing files are downloaded behind a progress
			// dialog.
			MyCertificateInfo item = list.get(position);
			if (item.getCertificate_object_list() != null){
				for(int i=0;i<item.getCertificate_object_list().size();i++){
					String filename = item.getCertificate_object_list().get(i);
					Bitmap bmp = MyFileStorage.getMyCertificate(context, filename, 240, 120);
					if (bmp != null) {
						holder.image.setImageBitmap(bmp);
					}else {
						final CustomProgressDialog customProgressDialog = new CustomProgressDialog(context, "");
						customProgressDialog.show();
						// Copied to a final local so the anonymous callback can capture it.
						final ViewHolder holder1 = holder;
						MyFileStorage.downloadCertificate(context, filename, new SaveCallback(){
							@Override
							public void onSuccess(String filename)
							{
								customProgressDialog.dismiss();
								// 异步下载，在onSuccess的回调函数里面，需要操作UI必须要切换到主线程
								Bitmap bmp = MyFileStorage.getMyCertificate(context, filename, 240, 120);
								final Bitmap bmp2 = bmp;
								// The adapter is built with this activity as its context, so the
								// cast holds and the bitmap can be set on the UI thread.
								Activity activity = (Activity)context;
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder1.image.setImageBitmap(bmp2);
									}
								});
							}
							@Override
							public void onFailure(String objectKey, OSSException ossException)
							{
								customProgressDialog.dismiss();
							}
							@Override
							public void onProgress(String objectKey, int byteCount, int totalSize)
							{
							}
						});
					}
				}
			}
			holder.image.setTag(item);
			// The check overlay follows the item's own flag, so it stays correct when a recycled
			// row is rebound to another item.
			holder.iv_CheckShow.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public ImageView iv_CheckShow;
		}
	}
	/**
	 * Builds and shows itself in the constructor: a full-screen, focusable popup anchored to the
	 * bottom of parent, offering camera, gallery or cancel.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			// 设置视图
			View view = View.inflate(mContext, R.layout.item_popupwindow, null);
		    view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
		    LinearLayout ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);
		    ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
		    //设置宽
			setWidth(LayoutParams.MATCH_PARENT);
		    // 设置高
			setHeight(LayoutParams.MATCH_PARENT);
			// 设置触摸获取焦点
			setFocusable(true);
			// 设置外部可以触摸
			setOutsideTouchable(true);
			// 告诉系统窗口使用怎么样的视图
			setContentView(view);
			// 相对于parent显示
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			TextView bt3 = (TextView) view.findViewById(R.id.item_popupwindows_cancel);
			// 设置监听
			bt1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击拍照
					takePhoto();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//从相册选择图片
					Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// The picked image comes back through onActivityResult under
					// REQUEST_IMAGE_ALBUM; dismissing right after does not affect that result.
					startActivityForResult(intent,REQUEST_IMAGE_ALBUM);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} 
		
	}
	/**
	 * Names the file after the current time in milliseconds under a "myimage" folder on external
	 * storage, creating the folder if the file is new or deleting an existing file of that name,
	 * then passes its Uri as EXTRA_OUTPUT.
	 */
	public void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra("set",1);
        File vFile = new File(Environment.getExternalStorageDirectory()
        		+ "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        // Stored in a field because the result handler reads the file location from here, not from
        // the returned intent.
        path = vFile.getPath();
        // 图片的位置
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent,TAKE_PICTURE);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Registers a camera photo only when fewer than 50 items are held, the camera reported
			// RESULT_OK, and takePhoto set a path.
			if (mDataList.size() < 50 && resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
                ImageItem item = new ImageItem();
                item.sourcePath = path;
                mDataList.add(item);
                setOSS_PhotoData(path);
			}
			break;
		case REQUEST_IMAGE_ALBUM:
			// A cancelled pick delivers null data, so nothing is uploaded.
			if ((data != null)) {
				String path = getImagePath(data);  //路径
				Log.v("path", path+"------path");
				// A picture with no file path in the media store cannot be read from a file.
				if (path == null) {
					break;
				}
				photosArrayList = new ArrayList<String>();
				photosArrayList.add(path);
				setOSS_PhotoData(path);
			}
			break;
		default:
			break;
		}
	}
	//根据返回的uri获取所选图片的本地路径
	private String getImagePath(Intent data) {
		Uri originalUri = data.getData(); // 获得图片的uri
		String[] proj = { MediaStore.Images.Media.DATA };
		// 查询android多媒体数据库
		Cursor cursor = managedQuery(originalUri, proj, null, null, null);
		// 获得图片路径所在列的索引值
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// 将光标移至开头 ，这个很重要，不小心很容易引起越界
		cursor.moveToFirst();
		// 最后根据索引值获取图片路径
		return cursor.getString(column_index);
	}
	/**
	 * Uploads the file under the MD5 of its contents plus its original extension, then registers
	 * the resulting name with the server.
	 */
	private void setOSS_PhotoData(String picPath) {
		final CustomProgressDialog customProgressDialog = new CustomProgressDialog(context, "");
		customProgressDialog.show();
        Uri uri = Uri.fromFile(new File(picPath));
        //获取扩展名
		String extension = picPath.lastIndexOf('.') < 0 ? "" : picPath.substring(picPath.lastIndexOf('.'));
		try {
			//重命名文件
			String fileName = LocalFile.getFileMD5(this, uri);
			String setOSSName = fileName + extension;
			MyFileStorage.uploadDocument(this, uri,setOSSName,new SaveCallback(){
				@Override
				public void onSuccess(String name)
				{
					customProgressDialog.dismiss();
					ObjectKey_Name = name;
					img_List.clear();
					img_List.add(ObjectKey_Name);
					// submitUserInfo is run on the UI thread, and its success callback later
					// touches views through getSSO_PhotoData.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							submitUserInfo(img_List);
						}
					});
				}
				@Override
				public void onProgress(String objectKey, int byteCount, int totalSize)
				{
				}
				@Override
				public void onFailure(String objectKey, OSSException ossException)
				{
					customProgressDialog.dismiss();
				}
			});
		} catch (OSSException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//将ObjectKey值写入服务器
	private void submitUserInfo(ArrayList<String> photosArrayList) {
		GStoneHttpClient gStoneHttpClient = new GStoneHttpClient();//创建HttpClient
		//指定API使用url和版本号
		String url = "https://app.example/usr/Certificate.do?v=1.0.3";
		RequestParams params = new RequestParams();
		if (photosArrayList != null) {
			JSONArray jsonArray = new JSONArray();
			for (int i=0;i<photosArrayList.size();i++) {
				jsonArray.put(photosArrayList.get(i));
			}
			params.put("co",jsonArray);
		}
		// Makes the client send the parameters as a JSON body rather than form fields.
		params.setUseJsonStreamer(true);
		gStoneHttpClient.setEnableAuthorization(true);
		try {
			gStoneHttpClient.post(context, url, params, new IJSONCallback(){
				@Override
				public void onSuccess(JSONObject json)
				{
					CertList.clear();
					getSSO_PhotoData();
				}
				@Override
				public void onFailure(int status, String message)
				{
				}
			},true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	//获取服务器返回图片objectkey值，显示本地图片
	private void getSSO_PhotoData() {
		final CustomProgressDialog customProgressDialog = new CustomProgressDialog(context, "");
		customProgressDialog.show();
		//指定API使用url和版本号
		String url = "https://app.example/usr/CertList.do?v=1.0.3&c=50&p=0";
		try {
			GStoneHttpClient gStoneHttpClient = GStoneHttpClient.create(true);
			gStoneHttpClient.get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						JSONArray array = json.getJSONArray("s");//返回JSON数组
						// With no entries the loop body never runs, so the dialog is dismissed
						// here and the empty-state layout is shown below.
						if (array.length() == 0) {
							customProgressDialog.dismiss();
						}
						for(int i=0;i<array.length();i++){
							MyCertificateInfo certData = new MyCertificateInfo();
							List<String> imgNameList = new ArrayList<String>();
							JSONObject jo = (JSONObject) array.get(i);
							certData.setCertificate_id(jo.optInt("ci"));
							certData.setCertificate_name(jo.optString("cn"));
							// "ci" and "cn" use opt calls, which default to 0 and "" when absent,
							// but "co" and "ts" are required; a missing one raises JSONException
							// and stops parsing the remaining entries.
							JSONArray array2 = jo.getJSONArray("co");
							for(int j=0;j<array2.length();j++){
								String ImgName = array2.get(j).toString();
								imgNameList.add(ImgName);
							}
								certData.setCertificate_object_list(imgNameList);
							certData.setTimestamp(jo.getLong("ts"));
							CertList.add(certData);
							// Binds only once, after the last entry, so the grid is not rebuilt
							// for every element.
							if(i == array.length()-1) {
								customProgressDialog.dismiss();
								bindGridView(CertList);
								Log.i("下载成功", "数据为1："+array+"数据大小："+CertList.size());
							}
						}
						if (CertList.size() == 0) {
							Layout_Remind.setVisibility(View.VISIBLE);
							gv_cer.setVisibility(View.GONE);
						}else {
							Layout_Remind.setVisibility(View.GONE);
							gv_cer.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int status, String message) {
					customProgressDialog.dismiss();
				}
			}, false);
		}catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 根据传递的路径获取文件类型
	 * @param fileName
	 * @return
	 */
	public static String getFileType(String fileName) {
		if (fileName != null) {
			int typeIndex = fileName.lastIndexOf(".");
			if (typeIndex != -1) {
				return fileName.substring(typeIndex).toLowerCase();
			}
		}
		 return "";
	}
	/**
	 * 删除图片
	 * @param photoId
	 */
	public void deletePhoto(final int photoId, final int position) {
		//指定API使用url和版本号
		String url = "https://app.example/usr/Certificate.do?v=1.0.3";
		RequestParams params = new RequestParams();
		params.put("ci",photoId);
		params.setUseJsonStreamer(true);
		try {
			GStoneHttpClient gStoneHttpClient = GStoneHttpClient.create(true);
			gStoneHttpClient.post(MyCertificateActivity.this, url, params, new IJSONCallback(){
			@Override
			public void onSuccess(JSONObject response) {
				try {
					if(response.getInt("c") == ErrorCode.SUCCESS){
						adapter.removeCertificate(photoId);
						adapter.notifyDataSetChanged();
						if (adapter.getCount() == 0) {
							Log.v("count", "11111");
							Layout_Remind.setVisibility(View.VISIBLE);
							gv_cer.setVisibility(View.GONE);
						} else {
							Layout_Remind.setVisibility(View.GONE);
							gv_cer.setVisibility(View.VISIBLE);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int status, String message) {
			}
			},true);
		}catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
