/*
 * Shows photo folders for the user to pick from. On start a background task gathers the newest
 * media store images and every folder holding images under the path passed in the intent, then
 * fills the list. A first row for recent photos has no folder path; a tap sends either that flag
 * or the folder path to AlbumActivity. INSTANCE exposes the live screen to other code, and
 * onDestroy clears it only if it still points here.
 */
package com.soldatix.muilphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatix.adapter.BaseListAdapter;
import com.soldatix.sjb.R;
import com.soldatix.sjb.renew.ActNewBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册：列出"path"目录下（含子目录）所有有图片的文件夹，显示封面、名称和张数；
 * 第一行是媒体库里最近的照片。点一行打开AlbumActivity选图，确定后AlbumActivity通过INSTANCE关闭本页。
 */
public class ImageListView extends ActNewBase {

	public static ImageListView INSTANCE = null;

	// 最近照片最多张数
	private static final int LATEST_COUNT = 100;
	// 封面缩略图抽样
	private static final int COVER_SAMPLE = 8;

	private BaseListAdapter<ImageInfo> adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.list_view;
	}

	@Override
	protected void initUI() {
		super.initUI();
		// Set during setup so it refers to the newest instance if more than one is created.
		INSTANCE = this;
		if (mTitleBar != null) {
			mTitleBar.mSetTitle("选择相册");
		}
		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new BaseListAdapter<ImageInfo>(this, R.layout.list_row) {
			@Override
			protected void refreshView(int position, ImageInfo item, View listItemView) {
				ImageView cover = (ImageView) listItemView.findViewById(R.id.list_image);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Fixed 1/8 sampling, so a 4000x3000 photo decodes at 500x375 whatever the row
				// size.
				opts.inSampleSize = COVER_SAMPLE;
				Bitmap bm = BitmapFactory.decodeFile(item.icon, opts);
				cover.setImageBitmap(bm);
				((TextView) listItemView.findViewById(R.id.list_title)).setText(item.displayName);
				((TextView) listItemView.findViewById(R.id.list_contect)).setText(item.picturecount + "张");
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageInfo info = (ImageInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent(ImageListView.this, AlbumActivity.class);
				// 没有路径的一行是最近照片
				if (info.path == null) {
					intent.putExtra("isLast", true);
				} else {
					intent.putExtra("path", info.path);
				}
				startActivity(intent);
			}
		});
		// A missing path extra gives null, and then only the recent photos row can appear.
		loadFolders(getIntent().getStringExtra("path"));
	}

	private void loadFolders(final String root) {
		new AsyncTask<Void, Void, List<ImageInfo>>() {
			@Override
			protected List<ImageInfo> doInBackground(Void... params) {
				List<ImageInfo> list = new ArrayList<ImageInfo>();
				List<String> latest = ImageCommon.getLatestImagePaths(ImageListView.this, LATEST_COUNT);
				// The newest image is the cover, and the count is at most LATEST_COUNT.
				if (latest.size() > 0) {
					list.add(new ImageInfo(latest.get(0), "最近照片", null, latest.size()));
				}
				if (root != null) {
					listFolders(new File(root), list);
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<ImageInfo> list) {
				// Skips updating a screen that is already closing when the scan ends.
				if (isFinishing()) {
					return;
				}
				// Replaces the rows rather than appending, so a repeated load does not duplicate
				// them.
				adapter.getListData().clear();
				adapter.getListData().addAll(list);
				adapter.notifyDataSetChanged();
				if (list.size() == 0) {
					doToast("没有找到图片");
				}
			}
		}.execute();
	}

	/**
	 * 递归查找有图片的文件夹，跳过以"."开头的隐藏文件和文件夹；图片规则与AlbumActivity相同。
	 */
	private static void listFolders(File dir, List<ImageInfo> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		String cover = null;
		int count = 0;
		for (File f : files) {
			// Hidden entries are skipped, and with them every folder nested under a hidden one.
			if (f.getName().startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				// Subfolders are added during the loop and the parent after it, so deeper folders
				// come before their parents.
				listFolders(f, list);
			} else if (isImage(f)) {
				// The first image in listFiles order becomes the cover; that order is not sorted.
				if (cover == null) {
					cover = f.getPath();
				}
				count++;
			}
		}
		// Only images directly in this folder count, so a folder holding only subfolders gets no
		// row.
		if (count > 0) {
			list.add(new ImageInfo(cover, dir.getName(), dir.getPath(), count));
		}
	}

	private static boolean isImage(File f) {
		String p = f.getPath();
		// Matches only the all-lower or all-upper .jpg and .png endings, and leaves out empty
		// files.
		return (p.endsWith(".jpg") || p.endsWith(".JPG") || p.endsWith(".png") || p.endsWith(".PNG"))
				&& f.length() != 0;
	}

	@Override
	protected void onDestroy() {
		// Clears the static only when it still refers to this screen, so a newer instance is not
		// dropped.
		if (INSTANCE == this) {
			INSTANCE = null;
		}
		super.onDestroy();
	}
}
