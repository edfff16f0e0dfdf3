/*
 * Shows the signed-in user's upload queue from the uploadfile table and lets the user pause,
 * resume, retry and delete entries. initList rebuilds the list from DBUpLoadFile and hands it to
 * the inner UpLoadAdapter. The adapter's refreshView draws each row by its status and wires the
 * row buttons to update the database and send an ordered UPLOAD_FILE broadcast. The inner receiver
 * listens for that same action, updates isNetWorkOk from the status extra and reloads the list. A
 * long press enters a selection mode (isShowBottom) in which rows toggle a checked flag and the
 * bottom bar offers select-all and delete; initList and the Back key both leave that mode.
 */
package com.soldatix.common.uploadlist;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.sjb.SystemEnv;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.ImageUtil;
import com.soldatix.util.NetworkUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.widget.MyCustomTitleBar;

import java.util.ArrayList;
import java.util.List;

public class ActUpLoadList extends Activity {
	private ListView listView;
	private UpLoadAdapter adapter;
	protected MyCustomTitleBar mTitleBar;
	private TextView txtNodata;
	private List<UpLoadEntity> list;
	private Button btnDelete;
	private Button btnCkall;
	private LinearLayout layoutBottom;

	/**
	 * Read once when the activity is constructed; after that only the receiver changes it, and
	 * refreshView uses it to decide how status "2" rows are drawn.
	 */
	private boolean isNetWorkOk = NetworkUtil.isNetworkAvailable();
	/**
	 * True while the selection bar is shown. It makes rows show checkboxes instead of action
	 * buttons, stops receiver-driven reloads, and makes Back leave selection mode instead of
	 * closing the screen.
	 */
	private boolean isShowBottom = false;
	/**
	 * Records whether the select-all button last checked every row; it drives the button label and
	 * is cleared as soon as a single row is unchecked.
	 */
	private boolean isCkll = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it hears broadcasts for the whole
	 * life of the activity, including while paused.
	 */
	private MyReciver reciver = new MyReciver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the views are built so App state is in place before initList reads the login
		// user below.
		resetSystemEnv();
		setContentView(R.layout.upload_list);
		mTitleBar = (MyCustomTitleBar) findViewById(R.id.title_bar);
		mTitleBar.mSetOnLeftButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActUpLoadList.this.finish();
			}
		});
		txtNodata = (TextView) findViewById(R.id.txt_nodata);
		layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		layoutBottom.setVisibility(LinearLayout.GONE);
		btnCkall = (Button) findViewById(R.id.btn_ckall);
		btnCkall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets every row's checked flag the same way. For example, with three rows and
				// isCkll false, all three become checked and the label switches to the deselect
				// text.
				if (!isCkll) {
					for (UpLoadEntity item : list) {
						item.setChecked(true);
					}
					isCkll = true;
					btnCkall.setText("全不选");
				} else {
					for (UpLoadEntity item : list) {
						item.setChecked(false);
					}
					isCkll = false;
					btnCkall.setText("全选");
				}
				// The adapter gets the same list instance back after clearing, then redraws so the
				// checkboxes reflect the new flags.
				adapter.clearListData();
				adapter.setListData(list);
				adapter.notifyDataSetChanged();
			}
		});
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects only the checked rows; with none checked, a toast is shown and nothing
				// is deleted.
				final List<UpLoadEntity> deleteList = new ArrayList<UpLoadEntity>();
				for (UpLoadEntity item : list) {
					if (item.isChecked()) {
						deleteList.add(item);
					}
				}
				if (deleteList != null && deleteList.size() > 0) {
					doDelete(deleteList);
				} else {
					Toast.makeText(ActUpLoadList.this, "请选择要删除的列表项", Toast.LENGTH_SHORT).show();
				}

			}
		});
		listView = (ListView) findViewById(R.id.listview);
		adapter = new UpLoadAdapter(this, R.layout.upload_list_item);
		listView.setAdapter(adapter);
		// initList uses adapter, btnCkall, layoutBottom and txtNodata, so it must stay after those
		// lookups.
		initList();
		IntentFilter intentFilter = new IntentFilter();
		// Priority 200 sets this receiver's place among receivers of the ordered broadcasts that
		// the rows send.
		intentFilter.setPriority(200);
		intentFilter.addAction("com.soldatix.sjb.UPLOAD_FILE");
		registerReceiver(reciver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resetSystemEnv(); // 重置系统设置变量
		setCurrentAct();
		// While this screen is visible, UpLoadFileUtil.isShowNotification is false and
		// notification 121 is cleared; onPause and onDestroy set the flag back to true.
		UpLoadFileUtil.isShowNotification = false;
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(121);
	}

	@Override
	protected void onDestroy() {
		UpLoadFileUtil.isShowNotification = true;
		unregisterReceiver(reciver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		UpLoadFileUtil.isShowNotification = true;
		super.onPause();
	}

	// 应用未初始化时，重新初始化系统变量
	private void resetSystemEnv() {
		App app = (App) this.getApplication();
		// Runs only when App reports it is not initialized or no Application is returned. It
		// registers the instance, marks it initialized and sets the service URL with test mode
		// off.
		if (app == null || !App.isInit) {
			App.setInstance(app);
			App.isInit = true;
			boolean testModel = false;
			SystemEnv.setWebServiceURL(testModel);
		}
	}

	// 设置当前处于激活状态的Activity实例对象
	private void setCurrentAct() {
		UIUtil.setCurrent(this);
	}

	// 处理Back键
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only a first Back key release in selection mode is handled here: it rebuilds the list,
		// which clears the checks and hides the bar, and returns true so the activity stays open.
		// Every other event, including Back outside selection mode, gets the default handling.
		boolean ret = true;
		if (isShowBottom && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& event.getRepeatCount() == 0) {
			initList();
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	// 删除
	private void doDelete(final List<UpLoadEntity> deleteList) {

		// Rows are deleted only after the user confirms. Yes removes each row by id and reloads,
		// which also leaves selection mode; no keeps the current selection as it is.
		DialogUtil.confirm(this, "确定删除选中项?", new DialogUtil.ConfirmListener() {

			@Override
			public void yes() {
				for (UpLoadEntity item : deleteList) {
					DBUpLoadFile.delete(item.getId());
				}
				initList();
			}

			@Override
			public void no() {

			}
		});

	}

	// 初始化列表
	private void initList() {
		// Each reload resets selection state first, so any reload ends outside selection mode with
		// the select-all label reset.
		isShowBottom = false;
		isCkll = false;
		btnCkall.setText("全选");
		layoutBottom.setVisibility(LinearLayout.GONE);
		// A new list object replaces the old one; the click handlers read the field, so they see
		// the new rows after a reload.
		list = new ArrayList<UpLoadEntity>();

		// Rows are added in a fixed order: those flagged as needing upload, then status "6" rows
		// (shown as source file deleted), then status "4" rows (shown as completed). All three
		// queries are filtered by the login user's id, and null entries are skipped.
		List<UpLoadEntity> needUpLoadList = DBUpLoadFile.getNeedUpLoad("" + App.getInstance().getLoginUser().getId());
		if (needUpLoadList != null && needUpLoadList.size() > 0) {
			for (UpLoadEntity item : needUpLoadList) {
				if (item != null) {
					list.add(item);
				}
			}
		}
		List<UpLoadEntity> noDataList = DBUpLoadFile.getDataByStatus("6", "" + App.getInstance().getLoginUser().getId());
		if (noDataList != null && noDataList.size() > 0) {
			for (UpLoadEntity item : noDataList) {
				if (item != null) {
					list.add(item);
				}
			}
		}
		List<UpLoadEntity> successList = DBUpLoadFile.getDataByStatus("4", "" + App.getInstance().getLoginUser().getId());
		if (successList != null && successList.size() > 0) {
			for (UpLoadEntity item : successList) {
				if (item != null) {
					list.add(item);
				}
			}
		}
		adapter.clearListData();
		adapter.setListData(list);
		adapter.notifyDataSetChanged();
		// The no-data text shows only when all three queries returned nothing.
		if (list != null && list.size() > 0) {
			txtNodata.setVisibility(TextView.GONE);
		} else {
			txtNodata.setVisibility(TextView.VISIBLE);
		}
	}

	// 测试全选按钮是否被选
	private boolean testCkall() {
		// Returns true when every row is checked; an empty list also yields true. For example,
		// rows checked, checked and unchecked give false at the third.
		boolean result = true;
		for (UpLoadEntity item : list) {
			if (!item.isChecked()) {
				result = false;
				break;
			}
		}
		return result;
	}

	// -----------------------------------------------------------------------------------
	// 广播接收器
	private class MyReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.soldatix.sjb.UPLOAD_FILE".equals(action)) {
				String status = intent.getStringExtra("STATUS");
				// Only "7", "8" and "2" change the network flag; any status reloads the list unless
				// rows are being selected.
				if ("7".equals(status)) {
					isNetWorkOk = false;
				}
				if ("8".equals(status)) {
					isNetWorkOk = true;
				}
				if ("2".equals(status)) {
					isNetWorkOk = true;
				}
				// A reload during selection mode would wipe the user's checks, so the list is left
				// alone until selection mode ends; the network flag above is still updated.
				if (!isShowBottom) {
					initList();
				}
			}
		}
	}

	// -----------------------------------------------------------------------------------
	public class UpLoadAdapter extends ListPageAdapter<UpLoadEntity> {
		private Context context;

		public UpLoadAdapter(Context context, int resouceId) {
			super(context, resouceId);
			this.context = context;
		}

		@Override
		protected boolean isDisplayIntervalColor() {
			return false;
		}

		@Override
		protected void refreshView(int position, final UpLoadEntity item, final View listItemView) {
			// A long press enters selection mode only once; the redraw then shows checkboxes on
			// all rows.
			listItemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (!isShowBottom) {
						layoutBottom.setVisibility(LinearLayout.VISIBLE);
						isShowBottom = true;
						adapter.notifyDataSetChanged();
					}
					return false;

				}
			});
			listItemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Outside selection mode a row tap does nothing. Inside it, the tap clears the
					// select-all state, toggles the item, and sets select-all again only if every
					// row is now checked.
					if (isShowBottom) {
						if (isCkll) {
							isCkll = false;
							btnCkall.setText("全选");
						}
						item.setChecked(item.isChecked() ? false : true);
						if (testCkall()) {
							isCkll = true;
							btnCkall.setText("全不选");
						}
						adapter.clearListData();
						adapter.setListData(list);
						adapter.notifyDataSetChanged();
					}
				}
			});
			TextView txtFileName = (TextView) listItemView.findViewById(R.id.txt_filename);
			txtFileName.setText(item.getFileName());
			ImageView imgType = (ImageView) listItemView.findViewById(R.id.img_type);
			if (item.getTypeMedia().equals("1")) {
				ImageUtil.loadImage(imgType, item.getEntityPath(), 80, 80);
			} else {
				imgType.setImageResource(R.drawable.uploadfile_video);
			}
			final RelativeLayout layoutPro = (RelativeLayout) listItemView.findViewById(R.id.layout_pro);
			final ProgressBar pb = (ProgressBar) listItemView.findViewById(R.id.pb);
			final TextView txtPro = (TextView) listItemView.findViewById(R.id.txt_pro);
			// Defaults for the row are set before the status checks, so only the branch that
			// matches the status changes them.
			layoutPro.setVisibility(RelativeLayout.GONE);
			final TextView txtdes = (TextView) listItemView.findViewById(R.id.txt_des);
			txtdes.setVisibility(TextView.VISIBLE);
			final Button btn = (Button) listItemView.findViewById(R.id.btn);
			btn.setVisibility(Button.VISIBLE);
			btn.setEnabled(true);
			CheckBox ckBox = (CheckBox) listItemView.findViewById(R.id.ckbox);
			ckBox.setVisibility(CheckBox.GONE);
			String status = item.getStatus();
			String tag = item.getId();
			// Tags built from the row id (id 12 gives txt12 and btn12) let the click handlers find
			// this row's label and button again inside listItemView.
			final String txtTag = "txt" + tag;
			final String btnTag = "btn" + tag;
			txtdes.setTag(txtTag);
			btn.setTag(btnTag);
			// Status "1" is shown as waiting. Its button saves the row as status "5" with progress
			// "0", shows the paused label and disables the button until the row is drawn again.
			if ("1".equals(status)) {
				txtdes.setText("正在等待...");
				btn.setBackgroundResource(R.drawable.uploadfile_pause);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						item.setStatus("5"); // 更新状态为暂停上传
						item.setProgress("0");
						DBUpLoadFile.upDate(item);
						Button btn = (Button) listItemView.findViewWithTag(btnTag);
						final TextView status = (TextView) listItemView.findViewWithTag(txtTag);
						status.setText("暂停上传");
						btn.setBackgroundResource(R.drawable.uploadfile_reupload);
						btn.setEnabled(false);
						// Limited to this package and sent ordered; this activity's own receiver
						// matches the action, so the list reloads from the database unless
						// selection mode is on.
						Intent intent = new Intent("com.soldatix.sjb.UPLOAD_FILE").setPackage(context.getPackageName());
						intent.putExtra("STATUS", "5");
						context.sendOrderedBroadcast(intent, null);
					}
				});
			}
			if ("4".equals(status)) {
				txtdes.setText("已完成    " + item.getCompleteTime());
				btn.setVisibility(Button.GONE);
			}
			// Status "3" (failed) and status "5" (paused) both put the row back to "1" and
			// broadcast "1", so retry and resume differ only in the label text.
			if ("3".equals(status)) {
				txtdes.setText("上传失败");
				btn.setBackgroundResource(R.drawable.uploadfile_reupload);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						item.setStatus("1");
						DBUpLoadFile.upDate(item);
						Button btn = (Button) listItemView.findViewWithTag(btnTag);
						final TextView status = (TextView) listItemView.findViewWithTag(txtTag);
						status.setText("正在等待");
						btn.setBackgroundResource(R.drawable.uploadfile_pause);
						btn.setEnabled(false);
						Intent intent = new Intent("com.soldatix.sjb.UPLOAD_FILE").setPackage(context.getPackageName());
						intent.putExtra("STATUS", "1");
						context.sendOrderedBroadcast(intent, null);
					}
				});
			}
			if ("6".equals(status)) {
				txtdes.setText("源文件已删除");
				btn.setVisibility(Button.GONE);
			}

			if ("5".equals(status)) {
				txtdes.setText("暂停上传");
				btn.setBackgroundResource(R.drawable.uploadfile_reupload);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						item.setStatus("1");
						DBUpLoadFile.upDate(item);
						Button btn = (Button) listItemView.findViewWithTag(btnTag);
						final TextView status = (TextView) listItemView.findViewWithTag(txtTag);
						status.setText("正在等待...");
						btn.setBackgroundResource(R.drawable.uploadfile_pause);
						btn.setEnabled(false);
						Intent intent = new Intent("com.soldatix.sjb.UPLOAD_FILE").setPackage(context.getPackageName());
						intent.putExtra("STATUS", "1");
						context.sendOrderedBroadcast(intent, null);
					}
				});
			}

			// How status "2" rows look depends on the network flag. With it on, they show a
			// progress bar: progress "45" gives the text 45% and a bar at 45. With it off, they
			// show a waiting-for-network label and a pause button.
			if (isNetWorkOk) {
				if ("2".equals(status)) {
					txtdes.setVisibility(TextView.GONE);
					layoutPro.setVisibility(RelativeLayout.VISIBLE);
					btn.setVisibility(Button.GONE);
					txtPro.setText(item.getProgress() + "%");
					pb.setProgress(Integer.parseInt(item.getProgress()));

				}
			} else {
				if ("2".equals(status)) {
					txtdes.setText("等待网络...");
					btn.setBackgroundResource(R.drawable.uploadfile_pause);
					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							item.setStatus("5"); // 更新状态为暂停上传
							item.setProgress("0");
							DBUpLoadFile.upDate(item);
							// Unlike the status "1" pause, this path also calls
							// UpLoadFileUtil.cancel() after saving the paused state.
							UpLoadFileUtil.cancel();
							Button btn = (Button) listItemView.findViewWithTag(btnTag);
							final TextView status = (TextView) listItemView.findViewWithTag(txtTag);
							status.setText("暂停上传");
							btn.setBackgroundResource(R.drawable.uploadfile_reupload);
							btn.setEnabled(false);
							Intent intent = new Intent("com.soldatix.sjb.UPLOAD_FILE").setPackage(context.getPackageName());
							intent.putExtra("STATUS", "5");
							context.sendOrderedBroadcast(intent, null);
						}
					});
				}
			}
			// Applied last so selection mode overrides every status branch. The checkbox mirrors
			// the item's flag and is not clickable, so toggling goes through the row click
			// handler, and the action button is hidden.
			if (isShowBottom) {
				ckBox.setVisibility(CheckBox.VISIBLE);
				ckBox.setChecked(item.isChecked());
				ckBox.setClickable(false);
				btn.setVisibility(Button.GONE);
			}

		}
	}
}
