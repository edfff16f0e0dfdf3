/*
 * Builds a screen for posting up to nine images with a description, a set of tags and a visibility
 * choice. On creation it fetches the tag list in the background, and `handlerGetList` stores the
 * result in `list`. Images come from the camera or a picker through `onActivityResult` and are
 * added to `paths`, the grid's data. `paths` ends with an "ADD" placeholder cell while there is
 * room for more. `doSubmit` sends the post, and `handlerAdd` then uploads each image path against
 * the returned article id and closes the activity.
 */
package com.soldatix.sjb.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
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

public class ImageAddFragment extends Fragment {
	/**
	 * Request code for the image picker; the camera and crop requests use the literal codes 99 and
	 * 109.
	 */
	private static final int REQCODE_PICKIMAGE = 2;
	private MyCustomTitleBar titleBar;
	private View view;
	private Category category;
	private Button submit;
	/**
	 * Path of the file the camera was asked to write, kept until its result arrives as request 99.
	 */
	private String path;
	private EditText des;
	private GridView gridImg;
	/**
	 * Grid contents: image paths, followed by the "ADD" placeholder while fewer than nine entries
	 * exist.
	 */
	private List<String> paths = new ArrayList<String>();
	private ImgGridAdapter imgAdapter;
	private TextView choosetab;
	private LinearLayout qx;
	private TextView qxtv;
	/**
	 * Visibility sent as isShow: 0 means only the user, 1 means everyone, and 1 is the starting
	 * choice.
	 */
	private int chose = 1;
	/**
	 * Number of grid columns, set in onCreateView and used by setAdapterDate to work out the row
	 * count.
	 */
	private int size;
	/**
	 * 最多可选图片数
	 */
	public static final int maxSize = 9;
	/**
	 * Tags from the server; each ImageTabs also holds its own checked state, which doSubmit reads.
	 */
	private List<ImageTabs> list = new ArrayList<ImageTabs>();
	private List<ImageTabs> listChose = new ArrayList<ImageTabs>();

	private Handler handlerGetList = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A nonzero arg1 carries an error text in obj; otherwise obj is the tag list and
			// replaces `list`.
			if (msg.arg1 != 0) // code != 0 means error.
			{
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					list = (List<ImageTabs>) msg.obj;
					break;

				default:

					break;
				}
			}
		}
	};
	/**
	 * 添加图片
	 */
	private Handler handlerAdd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress shown by doSubmit is hidden first, so it also closes on failure.
			ProgressUtil.hide();
			if (msg.arg1 != 0) // code != 0 means error.
			{
				UIUtil.doToast(msg.obj.toString());
			} else {

				switch (msg.arg1) {
				case 0:
					// On success arg2 carries the new article id, which every image upload is tied
					// to.
					String articleid = String.valueOf(msg.arg2);
					if (!"".equals(articleid)&&paths!=null&&paths.size()>0) {
						for (String path2 : paths) {
							// Skips the placeholder cell, so only real file paths are uploaded,
							// each with the logged-in user's id.
							if (!"ADD".equals(path2)) {
								UpLoadFileUtil.upLoad(getActivity(), articleid, App.getInstance().getLoginUser().getId() + "", path2, "1"); 
							}
						}
					}
					UIUtil.doToast(msg.obj.toString());
					getActivity().finish();
					break;
				default:

					break;
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UIUtil.hideInputMethod(getActivity());
		category = (Category) getArguments().getSerializable("category");
		view = inflater.inflate(R.layout.image_add, null);
		submit = (Button) view.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
		titleBar = (MyCustomTitleBar) view.findViewById(R.id.title_bar);
		titleBar.mGetBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseFragmentActivity) getActivity()).showLeft();
			}
		});
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});
		des = (EditText) view.findViewById(R.id.des);
		gridImg = (GridView) view.findViewById(R.id.grid_img);
		choosetab = (TextView) view.findViewById(R.id.choosetab);
		choosetab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowMDialog();
			}
		});
		qx = (LinearLayout) view.findViewById(R.id.qx);
		qxtv = (TextView) view.findViewById(R.id.qxtv);
		qx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowSDialog();
			}
		});
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		int width = display.getWidth();
		int widthDp = ImageUtil.px2dip(getActivity(), width) - 40;
		// Fits 90dp cells into the screen width minus 40dp; for example a 360dp screen gives 320 /
		// 90 = 3 columns.
		size = widthDp / 90;
		registerForContextMenu(gridImg);
		// The grid starts with only the placeholder, so the first tap opens the camera/picker
		// menu.
		paths.add("ADD");
		imgAdapter = new ImgGridAdapter(getActivity());
		imgAdapter.setImages(paths);
		// Needs `size` and `imgAdapter` from the lines above, because it sizes the grid and hands
		// the list to the adapter.
		setAdapterDate();
		gridImg.setAdapter(imgAdapter);
		imgAdapter.notifyDataSetChanged();
		gridImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = (String) parent.getItemAtPosition(position);
				if ("ADD".equals(path)) {
					// A tap on the placeholder opens the context menu registered above; a tap on
					// an image offers to remove it.
					getActivity().openContextMenu(gridImg);
				} else {
					showClearDialog(path);
				}

			}
		});
		gridImg.setLongClickable(false);
		Message msg = handlerGetList.obtainMessage();
		// The result reaches handlerGetList; until then `list` is empty and the tag dialog shows
		// nothing.
		new ImageGetImageTabsListTask(msg, "").execute();
		return view;
	}

	protected void doSubmit() {
		if (category != null) {
			// Checked tag ids are joined between commas, e.g. ",3,7,"; if it stays "," no tag was
			// checked and nothing is sent.
			String tabs = ",";
			String content = des.getText().toString();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isChecked()) {
					ImageTabs item = list.get(i);
					tabs += item.getId() + ",";
				}
			}
			if (",".equals(tabs)) {
				UIUtil.doToast("请选择至少一个标签!");
				return;
			}
			ProgressUtil.show(getActivity(), "数据加载中...", false);
			Message msg = handlerAdd.obtainMessage();
			// The description is URI-encoded because it goes straight into the query string; the
			// response is handled by handlerAdd.
			new ImageAddImageTask(msg, "categoryid=" + category.getId1()
					+ "&channelid=" + category.getChannelid() + "&isShow="
					+ chose + "&tabsid=" + tabs + "&content=" + Uri.encode(content)
					+ "&userid=" + App.getInstance().getLoginUser().getId())
					.execute();
		}
	}

	/**
	 * 显示复选框
	 */
	private void ShowMDialog() {
		if (list != null && list.size() > 0) {
			String[] str = new String[list.size()];
			boolean[] checkedItems = new boolean[list.size()];
			for (int i = 0; i < list.size(); i++) {
				str[i] = list.get(i).getTypes();
				checkedItems[i] = list.get(i).isChecked();
			}

			new AlertDialog.Builder(getActivity()).setTitle("复选框")
					.setMultiChoiceItems(str, checkedItems,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									// Checks are written to the ImageTabs objects as they are
									// toggled, so pressing cancel keeps them.
									list.get(which).setChecked(isChecked);
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Builds the label from checked tag names, each followed by a
									// comma, e.g. "a,b,"; with none checked the default label
									// returns.
									String text = "";
									for (int i = 0; i < list.size(); i++) {
										if (list.get(i).isChecked()) {
											text += list.get(i).getTypes() + ",";
										}
									}
									if ("".equals(text)) {
										choosetab.setText("选择标签");
									} else {
										choosetab.setText(text);
									}
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * 显示分享权限
	 */
	private void ShowSDialog() {

		new AlertDialog.Builder(getActivity())
				.setTitle("单选框")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(new String[] { "仅自己可见", "所有人可见" },
						chose, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									chose = 0;
									qxtv.setText("仅自己可见");
								} else {
									chose = 1;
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
		// Item ids 1 and 2 are the ones onContextItemSelected switches on: camera and local pick.
		menu.add(0, 1, 1, "手机拍照");
		menu.add(0, 2, 2, "本地选取");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			takeCapture(); // 手机拍照
			break;

		case 2:
			fromLocal(); // 本地选取图片
			break;
		}

		// Returning true marks the menu item as handled.
		return true;
	}

	private void takeCapture() {
		String path = FileUtil.getSDImagePath();
		if (path == null) {
			UIUtil.doToast("请插入存储卡");
		} else {
			String strImgPath = path
					+ UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
			Log.v("TakePic", strImgPath);
			File out = new File(strImgPath);
			Uri uri = Uri.fromFile(out);
			Intent imageCaptureIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			try {
				startActivityForResult(imageCaptureIntent, 99);
			} catch (ActivityNotFoundException e) {
				DialogUtil.alert(getActivity(), "你的手机无法拍照。");
				return;
			}
			// Stored only after the camera launched, so a failed launch leaves the earlier path
			// untouched.
			this.path = strImgPath;
		}
	}

	private void fromLocal() {
		try {

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

			Intent wrapperIntent = Intent.createChooser(intent,
					"Choose a Picture");

			// The chooser lets the user pick which app supplies the image; its result comes back
			// as REQCODE_PICKIMAGE.
			startActivityForResult(wrapperIntent, REQCODE_PICKIMAGE);
		} catch (ActivityNotFoundException e) {
			UIUtil.doToast("对不起，你的手机不支持选取图片");
		}
	}

	protected void showClearDialog(final String path) {
		AlertDialog.Builder bd = new AlertDialog.Builder(getActivity());
		bd.setMessage("删除本图片？");
		bd.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list is rebuilt with "ADD" moved to the end, so the placeholder comes back
				// even if nine images had filled the grid. `remove` drops only the first matching
				// path if one was added twice.
				List<String> list = new ArrayList<String>();
				list.addAll(paths);
				list.remove(path);
				list.remove("ADD");
				paths.clear();
				paths.addAll(list);
				paths.add("ADD");
				setAdapterDate();
				imgAdapter.notifyDataSetChanged();
			}
		});
		bd.setNegativeButton("取消", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		bd.show();
	}

	private void setAdapterDate() {
		int number = paths.size();
		// Rows are rounded up; for example 4 entries at 3 columns give 2 rows, so the height is 2
		// * 90 + 10 = 190dp.
		int line = number / size;
		if (number % size > 0) {
			line++;
		}
		int heightDP = (line * 90) + 10;
		int heightPX = ImageUtil.dip2px(getActivity(), heightDP);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridImg
				.getLayoutParams(); // 取gridImg当前的布局参数
		linearParams.height = heightPX;// 按行数设置高度

		gridImg.setLayoutParams(linearParams); // 使设置好的布局参数应用到gridImg

		// The adapter receives the same list object that the other methods change in place.
		imgAdapter.setImages(paths);

	}

	private void addPath(String path) {
		List<String> list = new ArrayList<String>();
		list.addAll(paths);
		list.remove("ADD");
		paths.clear();
		paths.addAll(list);
		// The new path goes after the existing images, and "ADD" is appended only while fewer than
		// nine entries exist. The ninth image therefore leaves no placeholder.
		paths.add(path);
		if (paths.size() < maxSize) {
			paths.add("ADD");
		}

		setAdapterDate();
		imgAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void doCropImage(String path) {
		if (!TextUtils.isEmpty(path)) {
			Intent intent = new Intent(getActivity(), ActCropImage.class);
			intent.putExtra("image", path);
			// Its result arrives as request 109, and onActivityResult adds the returned
			// "imageName" to the grid.
			startActivityForResult(intent, 109);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so no path is added.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			case REQCODE_PICKIMAGE:
				String filePath = null;
				String uriOrPath = data.getDataString();
				// A plain file URI is turned into a path by dropping its scheme. Other URIs are
				// looked up in the content resolver for the media file's DATA path.
				if (uriOrPath.contains("file://")) {

					filePath = uriOrPath.replace("file://", "");
					UploadHeaderImage(filePath);
				} else {
					Uri uri = data.getData();
					if (uri != null) {
						Log.i("uri", uri.toString());
						Cursor cursor = getActivity().getContentResolver()
								.query(uri, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							int index = cursor
									.getColumnIndex(MediaStore.Images.Media.DATA);
							int mimeIndex = cursor
									.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
							if (index >= 0) // 获取图片路径
								filePath = cursor.getString(index);
							String mimeType = null; // mime
							// type，例如“image/jpeg”
							if (mimeIndex >= 0)
								mimeType = cursor.getString(mimeIndex);

							cursor.close();
							if (filePath != null && mimeType != null)
								Log.i("图片类型:", mimeType);
							// The MIME type is only logged; filePath may still be null here, and
							// UploadHeaderImage then adds nothing.
							UploadHeaderImage(filePath);

						} else if (cursor != null) {
							cursor.close();
						}
					}

				}

				break;
			case 99:
				// Uses the path saved by takeCapture and adds it only if the camera actually wrote
				// that file.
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

	/**
	 * Only adds a non-null path to the grid; the upload itself happens after submit, in
	 * handlerAdd.
	 */
	public void UploadHeaderImage(String filePath) {
		if (filePath != null) {
			addPath(filePath);
		}
	}

	/**
	 * 进入大图列表
	 */
	protected void lookBigImage(int index, List<String> images) {
		if (images != null && index < images.size() && images.size() > 0) {
			Intent intent = new Intent(getActivity(), ImageViewPager.class);
			// The image list and start index are passed to ImageViewPager through static setters
			// before it starts, not through the intent.
			ImageViewPager.setCurrentIndex(index);
			ImageViewPager.setImageList(images);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in, 0);
		} else {
			UIUtil.doToast("查看大图失败");
		}

	}
}
