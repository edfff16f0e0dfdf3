/*
 * Lets the logged-in user edit profile fields and replace their avatar, then stores the server's
 * updated user as the current login. initUI binds the views and fills them through setUserInfo;
 * the sex, identity and birthday pickers keep their choice in index fields that doUpdate validates
 * and sends with UpdateUserMsgTask, whose reply reaches handler. For the avatar, the context menu
 * starts either the camera or the gallery, onActivityResult turns the result into a file path and
 * UploadHeaderImage sends it to the crop screen. When cropping returns, the image is uploaded as
 * multipart data, then a UserLoginTask fetches the refreshed user, which handler2 saves. filePath
 * carries the picture path from the capture request to its result, and newPath carries the cropped
 * file from the crop result to the upload success callback.
 */
package com.soldatix.sjb.renew;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldatix.common.task.GenericTask;
import com.soldatix.common.task.SimpleTaskListener;
import com.soldatix.common.task.TaskResult;
import com.soldatix.common.task.UploadFileTask;
import com.soldatix.entity.User;
import com.soldatix.image.ActCropImage;
import com.soldatix.local.DBUser;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.FileUtil;
import com.soldatix.util.ImageUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.UpdateUserMsgTask;
import com.soldatix.webservice.service.java.UserLoginTask;
import com.dorlevel.blood.util.ProgressUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 个人资料
 */
public class MYMyProfileActivity extends ActNewBase implements
		View.OnClickListener {

	private ImageView btn_image;
	private Button btnSubmit;
	private EditText etxt_name, etxt_tname, etxt_qq, etxt_address;
	private User user = null;
	/**
	 * filePath is set before or while a picture result is handled; newPath is the cropped file
	 * read again in the upload success callback.
	 */
	private String filePath, newPath;
	private String sexStr = "";
	private TextView etxt_sr;
	/**
	 * 1-based identity code sent as userType; -1 means no identity is known yet and blocks
	 * submitting. For example, choosing "家长" at index 1 gives 2.
	 */
	private int iamIndex = -1;
	/**
	 * 0-based indices used to preselect the current choice when the sex and identity dialogs open.
	 */
	private int mrnumberxb = 0;
	private int mrnumbersf = 0;
	private TextView etxt_am;
	private static final String TAG = "ActMyProfile";
	private static final int REQCODE_PICKIMAGE = 2;
	private LinearLayout modifysr, modifyxb, modifyme, modifymm;
	private TextView tvxb;
	/**
	 * Start date for the birthday picker; each confirmed pick is written back, so the picker
	 * reopens on the last chosen date.
	 */
	private Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	/**
	 * Set by the birthday dialog's buttons and read in onDateSet to decide whether the picked date
	 * is shown.
	 */
	boolean flag = false;

	@Override
	protected int getLayoutId() {
		return R.layout.new_my_profile;
	}

	@Override
	protected void initUI() {
		super.initUI();

		// Without a logged-in user the activity closes, and the return keeps setUserInfo from
		// running on a null user.
		user = App.getInstance().getLoginUser();
		if (user == null) {
			finish();
			return;
		}
		btn_image = (ImageView) findViewById(R.id.btn_image);
		etxt_name = (EditText) findViewById(R.id.etxt_name);
		etxt_tname = (EditText) findViewById(R.id.etxt_tname);
		etxt_qq = (EditText) findViewById(R.id.etxt_qq);
		etxt_address = (EditText) findViewById(R.id.etxt_address);
		modifymm = (LinearLayout) findViewById(R.id.modifymm);
		modifymm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				transfer(MYModifyPwdActivity.class);
			}
		});
		modifyxb = (LinearLayout) findViewById(R.id.modifyxb);
		modifyxb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the label and index change here; sexStr is read again from tvxb when
				// submitting.
				DialogUtil.select(context, "请选择性别", mrnumberxb, new String[] {
						"男", "女", "保密" }, new DialogUtil.SelectItemListener() {

					@Override
					public void select(int selectIndex, String selectName) {
						mrnumberxb = selectIndex;
						sexStr = selectName;
						tvxb.setText(selectName);
					}

					@Override
					public void no() {

					}
				});
			}
		});

		modifysr = (LinearLayout) findViewById(R.id.modifysr);
		modifysr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(etxt_sr);
			}

		});
		modifyme = (LinearLayout) findViewById(R.id.modifyme);
		modifyme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.select(context, "请选择身份", mrnumbersf, new String[] {
						"学生", "家长", "老师" }, new DialogUtil.SelectItemListener() {

					@Override
					public void select(int selectIndex, String selectName) {
						mrnumbersf = selectIndex;
						etxt_am.setText(selectName);
						// Maps the 0-based choice to codes 1 to 3, matching the range setUserInfo
						// accepts from usertype.
						if (selectIndex >= 0) {
							iamIndex = selectIndex + 1;
						}
					}

					@Override
					public void no() {

					}
				});
			}
		});
		tvxb = (TextView) findViewById(R.id.tvxb);
		etxt_sr = (TextView) findViewById(R.id.etxt_sr);
		etxt_am = (TextView) findViewById(R.id.etxt_am);

		// Registering the avatar view lets a plain tap open the camera/gallery menu built in
		// onCreateContextMenu.
		registerForContextMenu(btn_image);
		btn_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openContextMenu(btn_image);

			}
		});

		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		setUserInfo(user);

	}

	/**
	 * Opens a date picker whose confirm button sets flag and then forwards a positive click, which
	 * makes the picker call onDateSet with the chosen date.
	 */
	private void showDialog(final TextView tv) {
		DateFormat.getDateTimeInstance();
		DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				dateAndTime.set(Calendar.YEAR, year);
				dateAndTime.set(Calendar.MONTH, monthOfYear);
				dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				Date date = dateAndTime.getTime();

				// monthOfYear is 0-based as Calendar.MONTH expects, so year 2001, month 2, day 5
				// formats as "2001-03-05".
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
				String updatetime2 = sdf2.format(date);
				// 只有点了“设置”才采用所选日期，否则恢复原生日
				if (flag) {
					tv.setText(updatetime2);
				} else {
					if (user != null) {
						tv.setText(user.getBirthday());
					} else {
						tv.setText("");
					}
				}

			}
		};
		DatePickerDialog dialog = new DatePickerDialog(MYMyProfileActivity.this, d,
				dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH));
		dialog.setButton2("设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// flag has to be true before the forwarded click, because onDateSet reads it
				// during that call.
				flag = true;
				((DatePickerDialog) dialog).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				flag = false;
			}
		});
		dialog.show();
	}

	/**
	 * Values come from the user field; any exception is only logged, leaving later views with
	 * their layout text.
	 */
	private void setUserInfo(User item) {
		try {
			String image = user.getAvatar();
			AfinalUtil.doDisply(btn_image, image, AfinalUtil.bmp1,
					AfinalUtil.bmp1);

			etxt_name.setText(user.getUserName());
			etxt_tname.setText(user.getNickName());

			etxt_address.setText(user.getAddress());
			etxt_qq.setText(user.getQq());
			etxt_sr.setText(user.getBirthday());
			String sex = user.getSex();
			tvxb.setText(sex);
			// An unrecognised sex still shows its raw text but preselects index 0 in the dialog.
			if ("男".equals(sex)) {
				mrnumberxb = 0;
			} else if ("女".equals(sex)) {
				mrnumberxb = 1;
			} else if ("保密".equals(sex)) {
				mrnumberxb = 2;
			} else {
				mrnumberxb = 0;
			}
			Integer usertype = user.getUsertype();
			// Only codes 1 to 3 are mapped: 3 gives index 2 and "老师". Any other value leaves
			// iamIndex at -1, so submitting asks for an identity.
			if (usertype != null && usertype > 0 && usertype < 4) {
				mrnumbersf = usertype - 1;
				iamIndex = usertype;
				switch (mrnumbersf) {
				case 0:
					etxt_am.setText("学生");
					break;
				case 1:
					etxt_am.setText("家长");
					break;
				case 2:
					etxt_am.setText("老师");
					break;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit: {
			doUpdate();
			break;
		}
		}
	}

	/**
	 * Checks run in order and stop at the first problem: the nickname is trimmed, must be
	 * non-empty and at most seven characters, then sex, identity and birthday must be set; QQ and
	 * address may be empty.
	 */
	private void doUpdate() {
		String nName = etxt_tname.getText().toString();
		String sr = etxt_sr.getText().toString();
		nName = nName.trim();
		String qq = etxt_qq.getText().toString();
		final String address = etxt_address.getText().toString();
		sexStr = tvxb.getText().toString();
		if (TextUtils.isEmpty(nName)) {
			doToast("请填写昵称");
			return;
		} else if (nName.length() > 7) {
			doToast("昵称字数不超过七个");
			return;
		} else if (TextUtils.isEmpty(sexStr)) {
			doToast("请选择性别");
			return;
		} else if (iamIndex == -1) {
			doToast("请选择身份");
			return;
		} else if (TextUtils.isEmpty(sr)) {
			doToast("请填写生日");
			return;
		} else {
			ProgressUtil.show(MYMyProfileActivity.this, "正在更新个人资料...", false);
			String userId = getLoginUserId();
			// The message comes from handler, so the task's reply is delivered to
			// handler.handleMessage.
			Message msg = handler.obtainMessage();
			// Each text value is URL-encoded before being joined into the query string; iamIndex
			// is a number and is appended as it is.
			new UpdateUserMsgTask(msg, "id=" + encodeParam(userId) + "&name="
					+ encodeParam(nName) + "&sex=" + encodeParam(sexStr)
					+ "&userType=" + iamIndex + "&sr=" + encodeParam(sr)
					+ "&qq=" + encodeParam(qq) + "&address="
					+ encodeParam(address)).execute();
		}
	}

	/**
	 * String.valueOf turns null into the text "null". Encoding "小明" gives "%E5%B0%8F%E6%98%8E" and
	 * a space becomes "+"; the fallback returns the raw text only if UTF-8 were unavailable.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A non-zero arg1 means failure with a text in obj. On success the returned user takes
			// the current password and keep flag, is marked last, becomes the login user, is saved
			// locally and the screen closes.
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				doToast(msg.obj.toString());
				return;
			}
			switch (msg.arg1) {
			case 0: {
				User userMsg = (User) msg.obj;
				if (userMsg != null) {
					doToast("个人资料修改成功");
					userMsg.setUserPwd(user.getUserPwd());
					userMsg.setIsKeep(user.getIsKeep());
					userMsg.setIsLast(1);
					App.getInstance().login(userMsg);
					DBUser.saveLoginUser(userMsg);
					myAnimFinish();
				}
				break;
			}
			}
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 are the ones onContextItemSelected dispatches on.
		menu.add(0, 1, 1, "手机拍照");
		menu.add(0, 2, 2, "相册选取");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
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

	private void takeCapture() {
		// The returned path is remembered so the REQUEST_PICTURE result can check the file exists
		// before cropping.
		filePath = ImageUtil.getPicture(this);
	}

	private void fromLocal() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivityForResult(intent, REQCODE_PICKIMAGE);
		} catch (ActivityNotFoundException e) {
			doToast("对不起，你的手机不支持选取图片");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQCODE_PICKIMAGE) {
			if (resultCode == RESULT_OK) {
				String uriOrPath = data.getDataString();
				if (uriOrPath.contains("file://")) {
					uriOrPath = uriOrPath.replace("file://", "");
					filePath = uriOrPath;
					UploadHeaderImage(filePath);
				} else {
					Uri uri = data.getData();
					if (uri != null) {
						Log.i("uri", uri.toString());

						String mimeType = null;
						// 查询媒体库
						Cursor cursor = getContentResolver().query(uri, null,
								null, null, null);
						if (cursor != null) {
							try {
								if (cursor.moveToFirst()) {
									int pathIndex = cursor.getColumnIndex("_data");
									int typeIndex = cursor
											.getColumnIndex("mime_type");
									// Reset so a missing path column leaves null, which
									// UploadHeaderImage ignores.
									filePath = null;
									if (pathIndex >= 0) {
										filePath = cursor.getString(pathIndex);
									}
									if (typeIndex >= 0) {
										mimeType = cursor.getString(typeIndex);
									}
									if (filePath != null) {
										Log.i("图片类型:", String.valueOf(mimeType));
									}
									UploadHeaderImage(filePath);
								}
							} finally {
								cursor.close();
							}
						}
					}
				}
			}
		} else if (requestCode == ImageUtil.REQUEST_PICTURE) {
			if (resultCode == RESULT_OK) {
				// Only an existing file is sent on to cropping; the view's tag records its path.
				if (FileUtil.isExist(filePath)) {
					btn_image.setTag(filePath);
					UploadHeaderImage(filePath);
				}
			}
		} else if (requestCode == 1024) {
			// 裁剪完成后上传头像
			if (resultCode == RESULT_OK) {
				// The crop screen returns the cropped file under "imageName"; it is posted with
				// action "UpHeadImage" and the user's id.
				newPath = data.getStringExtra("imageName");
				MultipartEntity entity = new MultipartEntity();
				try {
					entity.addPart("action", new StringBody("UpHeadImage"));
					entity.addPart("id", new StringBody(user.getId() + ""));
					entity.addPart("image", new FileBody(new File(newPath)));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String url = AfinalUtil.Host + "tools/upload_ajax.ashx";
				UploadFileTask task = new UploadFileTask(url, entity,
						new SimpleTaskListener(context) {

							@Override
							public void onProgressUpdate(GenericTask task,
									Object param, Object tag) {

							}

							@Override
							protected void onSuccess(TaskResult.TaskResultItem result,
									Object tag) {
								// On success the cropped image is shown and a login with the
								// stored name and password fetches the updated user, whose reply
								// goes to handler2.
								ImageUtil.loadImage(btn_image, newPath, 1024,
										1024);
								// 重新登录以获取最新的用户信息
								Message msg=handler2.obtainMessage();
								new UserLoginTask(msg,"username="+encodeParam(user.getUserName())+"&userpwd="+encodeParam(user.getPassword())).execute();
							}

							@Override
							protected void onNetworkError(Object tag) {
								ProgressUtil.hide();
								UIUtil.doToast("网络错误!");
							}

							@Override
							protected void onServerError(Object tag) {
								ProgressUtil.hide();
								UIUtil.doToast("上传失败!");
							}

							@Override
							protected void onLocalError(Integer errorCode,
									String errorMessage, Object tag) {
								ProgressUtil.hide();
								UIUtil.doToast("上传失败!");
							}
						});

				// The progress dialog stays up until an error callback or handler2 hides it.
				ProgressUtil.show(context, "上传头像中...", false);
				task.execute();
			}
		}
	};
	/**
	 * Handles the re-login after an avatar upload the same way handler handles a profile update,
	 * except the screen stays open.
	 */
	private Handler handler2 = new Handler(){
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				doToast(msg.obj.toString());
				return;
			}
			switch (msg.arg1) {
			case 0: {
				User userMsg = (User) msg.obj;
				if (userMsg != null) {
					UIUtil.doToast("上传头像成功!");
					userMsg.setUserPwd(user.getUserPwd());
					userMsg.setIsKeep(user.getIsKeep());
					userMsg.setIsLast(1);
					App.getInstance().login(userMsg);
					DBUser.saveLoginUser(userMsg);
				}
				break;
			}
			}
		};
	};

	/**
	 * Does not upload by itself: it starts the crop screen with request code 1024, and the upload
	 * happens when that result returns; a null path is ignored.
	 */
	public void UploadHeaderImage(String filePath) {
		if (filePath != null) {
			Intent intent = new Intent(this, ActCropImage.class);
			intent.putExtra("image", filePath);
			startActivityForResult(intent, 1024);
		}
	}

}
