/*
 * Shows a grid of images and lets the user pick up to nine, keeping the picks in selectedDataList,
 * which is also passed to the adapter. The starting selection is read back through
 * FileUtil.readObjects. Pressing the right title button writes the list back with
 * FileUtil.saveObjects, closes ImageListView if one is open and closes this screen. Images come
 * either from ImageCommon's latest 100 when the isLast extra is true, or from a background scan of
 * one folder's .jpg and .png files. The title shows the selected count after each change to the
 * selection.
 */
package com.soldatix.muilphoto;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.soldatix.sjb.R;
import com.soldatix.sjb.renew.ActNewBase;
import com.soldatix.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class AlbumActivity extends ActNewBase implements View.OnClickListener {
	// 文件夹里匹配的图片
	private ArrayList<String> dataList = new ArrayList<String>();
	// 已经被选择的图片路径集合
	private ArrayList<String> selectedDataList = new ArrayList<String>();
	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;
	private ProgressBar progressBar;

	/**
	 * Default folder scanned by refreshData; the path extra replaces it in initUI.
	 */
	private String cameraDir = Environment.getExternalStorageDirectory() + "/DCIM/";

	@Override
	protected void initUI() {
		super.initUI();
		// A non-empty "path" extra (a full path, as ImageListView gives it) replaces the default
		// folder, the external storage's DCIM.
		String path = getIntent().getStringExtra("path");
		if (path != null && !"".equals(path)) {
			cameraDir = path;
		}
		// Restores the selection saved by an earlier confirm; when readObjects gives null, the
		// empty list above is kept.
		if (FileUtil.readObjects() != null) {

			selectedDataList = (ArrayList<String>) FileUtil.readObjects();
		}
		// init must run before initListener, because the listener is attached to the adapter that
		// init creates.
		init();
		initListener();
	}

	private void init() {
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.myGrid);
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				selectedDataList);
		gridView.setAdapter(gridImageAdapter);
		mTitleBar.mSetTitle("已选择" + selectedDataList.size() + "张");
		mTitleBar.mGetBtnRight().setBackgroundResource(0);
		mTitleBar.mGetBtnRight1().setText("确定");
		mTitleBar.mGetBtnRight1().setTextSize(15);
		mTitleBar.mGetBtnRight1().setCompoundDrawables(null, null, null, null);

		mTitleBar.mGetBtnRight1().setOnClickListener(this);
		// With isLast, the latest 100 image paths are added on the UI thread and no folder is
		// scanned; otherwise refreshData fills the list asynchronously.
		boolean isLast = getIntent().getBooleanExtra("isLast", false);
		if (isLast) {
			dataList.addAll(ImageCommon.getLatestImagePaths(this, 100));
		} else {
			refreshData();
		}
	}

	private void initListener() {
		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(ToggleButton toggleButton,
							int position, String path, boolean isChecked) {
						// At nine selected, every tap unchecks the button. Tapping an already
						// selected image removes it, so 9 becomes 8. Tapping a new image removes
						// nothing and shows the nine-image limit toast.
						if (selectedDataList != null
								&& selectedDataList.size() >= 9) {
							toggleButton.setChecked(false);
							if (!removePath(path)) {
								mTitleBar.mSetTitle("已选择"
										+ selectedDataList.size() + "张");
								Toast.makeText(AlbumActivity.this,
										"最多选择9张哦", Toast.LENGTH_SHORT).show();
							}
						} else {
							if (isChecked) {
								// The contains check keeps a path from being added twice, so the
								// count only grows for new paths.
								if (selectedDataList != null
										&& !selectedDataList.contains(path)) {
									selectedDataList.add(path);
									mTitleBar.mSetTitle("已选择"
											+ selectedDataList.size() + "张");
								}

							} else {
								removePath(path);
								mTitleBar.mSetTitle("已选择"
										+ selectedDataList.size() + "张");
							}
						}

					}
				});
	}

	private boolean removePath(String path) {
		boolean removed = false;
		// Returns false when the path is not selected, which the limit branch uses to decide
		// whether to warn.
		if (selectedDataList != null && selectedDataList.contains(path)) {

			removeOneData(selectedDataList, path);
			removed = true;

		}
		return removed;
	}

	/**
	 * Removes only the first equal entry and refreshes the title whether or not one was found.
	 */
	private void removeOneData(ArrayList<String> dataList, String path) {
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).equals(path)) {
				dataList.remove(i);
				mTitleBar.mSetTitle("已选择" + selectedDataList.size() + "张");
				return;
			}
		}
		mTitleBar.mSetTitle("已选择" + selectedDataList.size() + "张");
	}

	private void refreshData() {
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				// 获取相册所有图片路径
				ArrayList<String> tmpList = new ArrayList<String>();
				ArrayList<String> listDirlocal = listAlldir(new File(cameraDir));
				ArrayList<String> listDiranjuke = new ArrayList<String>();
				listDiranjuke.addAll(listDirlocal);
				listAllfile(new File(cameraDir), tmpList);
				return tmpList;
			}

			@Override
			protected void onPostExecute(ArrayList<String> tmpList) {
				// The isFinishing check skips touching views once the screen is closing, since the
				// scan may end after the user leaves.
				if (AlbumActivity.this != null && !isFinishing()) {
					progressBar.setVisibility(View.GONE);
					// 数据集合清空
					dataList.clear();
					// The scan result replaces the whole list rather than adding to it.
					dataList.addAll(tmpList);
					gridImageAdapter.notifyDataSetChanged();
					if (tmpList == null || tmpList.size() < 1) {
						doToast("没有符合系统要求的图片");
					}
				}
			}
		}.execute();
	}

	private ArrayList<String> listAlldir(File nowDir) {
		ArrayList<String> listDir = new ArrayList<String>();

		File nowDir1 = new File(Environment.getExternalStorageDirectory()
				+ nowDir.getPath());
		if (nowDir1.isDirectory()) {
			File[] files = nowDir1.listFiles();
			if (files == null) {
				return listDir;
			}
			for (int i = 0; i < files.length; i++) {
				if (!(files[i].getName().substring(0, 1).equals("."))) {
					File file = new File(files[i].getPath());

					if (file.isDirectory()) {
						listDir.add(files[i].getPath());
					}
				}
			}
		}
		return listDir;
	}

	private ArrayList<String> listAllfile(File baseFile,
			ArrayList<String> tmpList) {
		if (baseFile != null && baseFile.exists()) {
			File[] file = baseFile.listFiles();
			if (file == null) {
				return tmpList;
			}
			for (File f : file) {
				// Only direct children are checked, not subfolders, and extensions must be all
				// lower or all upper case: a.JPG is kept, but a.Jpg and b.jpeg are not.
				if (f.getPath().endsWith(".jpg")
						|| f.getPath().endsWith(".JPG")
						|| f.getPath().endsWith(".png")
						|| f.getPath().endsWith(".PNG")) {
					// Zero-length files are skipped.
					if (f.length() != 0) {
						tmpList.add(f.getPath());
					}
				}
			}
		}
		return tmpList;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_album;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_btn_right1:
			try {
				// If saving throws, the stack trace is printed and both screens stay open.
				FileUtil.saveObjects(selectedDataList);
				if (ImageListView.INSTANCE != null) {
					ImageListView.INSTANCE.finish();
				}
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
