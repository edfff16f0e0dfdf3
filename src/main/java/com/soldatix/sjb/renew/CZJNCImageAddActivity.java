/*
 * Runs a screen for composing an image post: the user collects photos into a grid, picks tags and
 * a visibility setting, enters text and submits. initUI builds the grid with an "ADD" tile and
 * asks the server for the tag list, which arrives in handlerGetList. Photos come in from the
 * camera, from a picked content URI or from a crop screen, all through onActivityResult; onResume
 * also reloads a list stored by FileUtil. addPath and showClearDialog keep the shared paths list
 * and its stored copy in step. On submit, handlerAdd receives the new post id and starts one
 * upload per stored path.
 */
package com.soldatix.sjb.renew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldatix.common.uploadlist.UpLoadFileUtil;
import com.soldatix.entity.Category;
import com.soldatix.entity.ImageTabs;
import com.soldatix.image.ActCropImage;
import com.soldatix.image.ImageViewPager;
import com.soldatix.local.DBCategory;
import com.soldatix.muilphoto.ImageListView;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.sjb.fragment.ImgGridAdapter;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.FileUtil;
import com.soldatix.util.ImageUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ImageAddImageTask;
import com.soldatix.webservice.service.java.ImageGetImageTabsListTask;
import com.soldatix.widget.MyCustomTitleBar;
import com.dorlevel.blood.util.ProgressUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CZJNCImageAddActivity extends ActNewBase {
	private static final int REQCODE_PICKIMAGE = 2;
	public static final int maxSize = 9;
	private MyCustomTitleBar titleBar;
	private Button submit;
	private Category category;
	private EditText des;
	/**
	 * Holds image file paths, followed by the "ADD" marker whenever there are fewer than nine
	 * images; the marker is never part of the stored copy.
	 */
	private List<String> paths = new ArrayList<String>();
	/**
	 * Number of grid columns, derived from the screen width in initUI and used by setAdapterDate
	 * to size the grid.
	 */
	private int size;
	private GridView gridImg;
	private ImgGridAdapter imgAdapter;
	private TextView choosetab;
	private LinearLayout qx;
	private TextView qxtv;
	/**
	 * Visibility index sent as isShow: 0 means visible only to the user, 1 means visible to
	 * everyone, which is the default.
	 */
	private int chose=1;
	/**
	 * Tags from the server; each item carries its own checked flag, which the tag dialog sets and
	 * doSubmit reads.
	 */
	private List<ImageTabs> list=new ArrayList<ImageTabs>();
	private List<ImageTabs> listChose=new ArrayList<ImageTabs>();
	
	@Override
	protected void initUI() {
		super.initUI();
		category = (Category) getIntent().getSerializableExtra("category");

		// When channel 9 has a category, its first entry replaces the category passed in the
		// intent.
		List<Category> list = DBCategory
				.findByChannelId(9);
		if (list != null && list.size() > 0) {
			category = list.get(0);
		}
		
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
		des = (EditText) findViewById(R.id.des);
		
		gridImg = (GridView) findViewById(R.id.grid_img);
		choosetab=(TextView) findViewById(R.id.choosetab);
		choosetab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowMDialog();
			}
		});
		qx=(LinearLayout) findViewById(R.id.qx);
		qxtv=(TextView) findViewById(R.id.qxtv);
		qx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowSDialog();
			}
		});
		// Screen width in dp, less 40, divided by a 90 dp cell gives the column count; for example
		// 320 dp usable makes 3 columns.
		Display display=this.getWindowManager().getDefaultDisplay();
        int width=display.getWidth();
        int widthDp = ImageUtil.px2dip(context, width)-40;
        size=widthDp/90;
		registerForContextMenu(gridImg);
		// The "ADD" entry is drawn as the add tile; tapping it opens the camera/gallery context
		// menu.
		paths.add("ADD");
		imgAdapter = new ImgGridAdapter(context);
		imgAdapter.setImages(paths);
		// setAdapterDate must run after imgAdapter exists, because it hands the list to the
		// adapter.
		setAdapterDate();
		gridImg.setAdapter(imgAdapter);
		imgAdapter.notifyDataSetChanged();
		gridImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String path = (String) arg0.getItemAtPosition(arg2);
				if ("ADD".equals(path)) {
					openContextMenu(gridImg);
				} else {
					// Tapping a real image offers to remove it.
					showClearDialog(path);
				}
			}
		});
		gridImg.setLongClickable(false);
		
		// The tag list is fetched asynchronously and delivered to handlerGetList.
		Message msg = handlerGetList.obtainMessage();
		new ImageGetImageTabsListTask(msg,"").execute();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.new_czjnc_image_add;
	}

	private Handler handlerAdd = new Handler() {
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			// A nonzero arg1 is a failure, and obj holds the message to show.
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					// On success arg2 carries the id of the new post, which tags each upload.
					String articleid = String.valueOf(msg.arg2);
					if (!"".equals(articleid) && paths != null
							&& paths.size() > 0) {// 执行图片上传任务
						for (String path : paths) {
							// The "ADD" marker is skipped, so only real files are uploaded.
							if (!"ADD".equals(path)) {
								UpLoadFileUtil.upLoad(context, articleid, App
										.getInstance().getLoginUser().getId()
										+ "", path, "1");
							}
						}
					}
					UIUtil.doToast(msg.obj.toString());
					CZJNCImageAddActivity.this.myAnimFinish();
					break;
				default:
					break;
				}
			}
		}
	};

	private Handler handlerGetList=new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.arg1!=0){
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch(msg.arg1){
				case 0:
					// Replaces the whole tag list; until it arrives, the tag dialog does not open.
					list=(List<ImageTabs>) msg.obj;
					break;
				}
			}
		}
	};
	
	protected void doSubmit() {
		if (category != null) {
			// Checked tag ids are joined between commas; ids 3 and 7 give ",3,7,", so a lone ","
			// means no tag was checked.
			String tabs=",";
			String content = des.getText().toString();
			for(int i=0;i<list.size();i++){
				if(list.get(i).isChecked()){
					ImageTabs item=list.get(i);
					tabs=tabs+item.getId()+",";
				}
			}
			if(",".equals(tabs)){
				UIUtil.doToast("请选择至少一个标签!");
				return;
			}
			ProgressUtil.show(context, "数据加载中...", false);
			Message msg = handlerAdd.obtainMessage();
			// Only content is URI-encoded; tabs is sent with its raw commas.
			new ImageAddImageTask(
					msg,
					"categoryid=" + category.getId1() + "&channelid="
							+ category.getChannelid() + "&isShow="+chose+"&tabsid="+tabs
							+"&content=" + Uri.encode(content) + "&userid="
							+ App.getInstance().getLoginUser().getId()).execute();
		}
	}
	
	private void ShowMDialog(){
		if (list != null && list.size() > 0) {
			String[] str = new String[list.size()];
			boolean[] checkedItems = new boolean[list.size()];
			// The labels and checked flags mirror list by index, so "which" in the listener points
			// at the same item.
			for (int i = 0; i < list.size(); i++) {// 创建多选内容
				str[i] = list.get(i).getTypes();
				checkedItems[i] = list.get(i).isChecked();
			}
			new AlertDialog.Builder(context)
					.setTitle("复选框")
					.setMultiChoiceItems(str, checkedItems,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									// Each checkbox change is written straight into the item, so
									// closing with Cancel keeps it.
									list.get(which).setChecked(isChecked);
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The label joins the checked tag names, each followed by a
									// comma; with none checked it resets to the prompt text.
									String text = "";
									for (int i = 0; i < list.size(); i++) {
										if (list.get(i).isChecked()) {
											text = text
													+ list.get(i)
															.getTypes() + ",";
										}
									}
									if("".equals(text)){
										choosetab.setText("选择标签");
									}else{
										choosetab.setText(text);
									}
								}
							}).setNegativeButton("取消", null).show();
		}
	}
	
	/*
	 * 单选框
	 */
	private void ShowSDialog() {
		new AlertDialog.Builder(context)
				.setTitle("单选框").setIcon(android.R.drawable.ic_dialog_info)//初始化单选框内容
				.setSingleChoiceItems(new String[] { "仅自己可见", "所有人可见" }, chose,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Index 0 is the first option (visible only to the user); any
								// other index sets the default, visible to everyone.
								if(which==0){
									chose=0;
									qxtv.setText("仅自己可见");
								}else{
									chose=1;
									qxtv.setText("所有人可见");
								}
							}
						}).setNegativeButton("确定", null).show();
	}
	
	protected void openContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 1, "手机拍照");
		menu.add(0, 2, 2, "本地选取");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 1, "手机拍照");
		menu.add(0, 2, 2, "本地选取");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids match those added in onCreateContextMenu: 1 is the camera, 2 is the local
		// gallery screen.
		switch (item.getItemId()) {
		case 1:
			takeCapture();
			break;
		case 2:
			fromLocal();
			break;
		}
		return true;
	}

	/**
	 * Camera output path, read back when request 99 returns.
	 */
	private String path;

	private void takeCapture() {
		String mImagePath = FileUtil.getSDImagePath();
		if (mImagePath == null) {
			UIUtil.doToast("请插入存储卡");
		} else {
			// A random UUID with its hyphens removed gives a unique file name under the SD image
			// directory.
			String strImgPath = mImagePath
					+ UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
			Log.v("TakePic", strImgPath);
			File out = new File(strImgPath);
			Uri uri = Uri.fromFile(out);
			Intent imageCaptureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			try {
				startActivityForResult(imageCaptureIntent, 99);
			} catch (ActivityNotFoundException e) {
				DialogUtil.alert(context, "你的手机无法拍照。");
				return;
			}
			// Recorded only after the camera activity launched; if no camera app exists, the
			// method returns first.
			path = strImgPath;
		}
	}

	private void fromLocal() {
		
		// Launched without a request code, so its picks never reach onActivityResult; onResume
		// instead reloads whatever FileUtil.readObjects returns.
		Intent intent = new Intent(this,ImageListView.class);
		intent.putExtra("path", "/sdcard/");
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Object saved = FileUtil.readObjects();
		if(saved!=null){
			// The stored list has no "ADD" marker, so the marker is added back here when there are
			// fewer than nine images.
			paths = (ArrayList<String>)saved;
			if (paths.size() < 9) {
				paths.add("ADD");
			}
			setAdapterDate();
			imgAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removes the cached photo list file named SJBPHOTOLIST when the screen is destroyed.
		FileUtil.deleteFile(FileUtil.getSDCachePath()+"SJBPHOTOLIST");
		super.onDestroy();
	}
	
	protected void showClearDialog(final String path) {
		AlertDialog.Builder bd = new AlertDialog.Builder(context);
		bd.setMessage("删除本图片？");
		bd.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Works on a copy: it removes the first match of the path, removes the marker,
				// stores the list without the marker, then appends the marker again.
				List<String> list = new ArrayList<String>();
				list.addAll(paths);
				list.remove(path);
				list.remove("ADD");
				paths.clear();
				paths.addAll(list);
				try {
					FileUtil.saveObjects(paths);
				} catch (Exception e) {
					e.printStackTrace();
				}
				paths.add("ADD");
				setAdapterDate();
				imgAdapter.notifyDataSetChanged();
			}
		});
		bd.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		bd.show();
	}

	private void setAdapterDate() {
		int number = paths.size();
		// Rows are the entry count divided by columns, rounded up; 5 entries in 3 columns give 2
		// rows, that is 190 dp with padding.
		int line = number / size;
		if (number % size > 0) {
			line += 1;
		}
		int heightDP = line * 90 + 10;
		int heightPX = ImageUtil.dip2px(context, heightDP);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridImg
				.getLayoutParams();
		linearParams.height = heightPX;
		gridImg.setLayoutParams(linearParams);
		imgAdapter.setImages(paths);
	}
	
	private void doCropImage(String path) {
		if (!(TextUtils.isEmpty(path))) {
			Intent intent = new Intent(context, ActCropImage.class);
			intent.putExtra("image", path);
			// The crop result comes back under request 109 as the "imageName" extra.
			startActivityForResult(intent, 109);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQCODE_PICKIMAGE:
				String filePath = "";
				String uriOrPath = data.getDataString();
				if(uriOrPath.contains("file://")){
					
					filePath = uriOrPath.replace("file://", "");
					UploadHeaderImage(filePath);
				}else{
					Uri uri = data.getData();
					if(uri!=null){
						Log.i("uri",uri.toString());
						Cursor cursor = getContentResolver().query(uri, null, null, null, null);
						if(cursor!=null && cursor.moveToFirst()){
							int dataIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
							int img_type_idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
							if(dataIdx>=0){
								filePath = cursor.getString(dataIdx);
							}
							String mimeType = null;
							if(img_type_idx>=0){
								mimeType = cursor.getString(img_type_idx);
							}
							cursor.close();
							if(filePath!=null){
								
								Log.i("图片类型:", String.valueOf(mimeType));
							}
							// filePath may be null if the DATA column is missing or empty;
							// UploadHeaderImage then does nothing.
							UploadHeaderImage(filePath);
						}else if(cursor!=null){
							cursor.close();
						}
					}
				}
				break;
			case 99:
				// The camera may have returned without writing the file, so the path is checked
				// first.
				if (FileUtil.isExist(path)) {
					UploadHeaderImage(path);
				}
				break;
			case 109:
				String mPath = data.getStringExtra("imageName");
				addPath(mPath);
				break;
			}
		}
	}
	
	public void UploadHeaderImage(String filePath){
		String mimeType = "";
		if(filePath!=null){
			// The extension is the text after the last dot, compared without regard to case:
			// "a.JPEG" is refused, "a.jpg" is added, and a path with no dot is silently ignored.
			if(filePath.contains(".")){
				int last_index = filePath.lastIndexOf(".");
				mimeType = filePath.substring(last_index+1,filePath.length());
				String lowerCase = mimeType.toLowerCase();
				if("jpeg".equals(lowerCase)){
					this.doToast("不允许上传jpeg类型的文件！");
				}else{
					addPath(filePath);	
				}
			}
			Log.i("图片类型2:", mimeType);
		}
	}
	
	private void addPath(String mPath) {
		// Strips the marker, appends the new path and stores the list without the marker, then
		// re-adds the marker only below nine images; the ninth image therefore hides the add tile.
		List<String> list = new ArrayList<String>();
		list.addAll(paths);
		list.remove("ADD");
		paths.clear();
		paths.addAll(list);
		paths.add(mPath);
		try {
			FileUtil.saveObjects(paths);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (paths.size() < 9) {
			paths.add("ADD");
		}
		setAdapterDate();
		imgAdapter.notifyDataSetChanged();
	}

	/**
	 * 打开大图查看
	 * 
	 * @param position
	 */
	protected void lookBigImage(int position, List<String> pics) {
		// The list and start index go to ImageViewPager through static setters before the activity
		// starts.
		if (pics != null && position < pics.size() && pics.size() > 0) {
			Intent intent = new Intent(context, ImageViewPager.class);
			ImageViewPager.setCurrentIndex(position);
			ImageViewPager.setImageList(pics);
			this.startActivity(intent);
		} else {
			UIUtil.doToast("查看大图失败");
		}
	}

}
