/*
 * Edits the logged-in user's profile and avatar. initUI binds the widgets, wires listeners that
 * keep sexStr and iamIndex in step with the radio group and spinner, then fills the widgets from
 * the login user. doUpdate validates the fields and sends UpdateUserMsgTask, and handler replaces
 * the saved login user with the reply. An avatar goes from a context menu to the camera or
 * gallery, then through ActCropImage, and is uploaded as multipart; a fresh login then lets
 * handler2 store the refreshed user. filePath, newPath, dateAndTime and user are shared across
 * these callbacks.
 */
package com.soldatix.sjb.more;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldatix.common.task.GenericTask;
import com.soldatix.common.task.SimpleTaskListener;
import com.soldatix.common.task.TaskResult;
import com.soldatix.common.task.UploadFileTask;
import com.soldatix.entity.User;
import com.soldatix.image.ActCropImage;
import com.soldatix.local.DBUser;
import com.soldatix.sjb.ActBase;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.FileUtil;
import com.soldatix.util.ImageUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.UpdateUserMsgTask;
import com.soldatix.webservice.service.java.UserLoginTask;
import com.dorlevel.blood.util.ProgressUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * me个人资料页面
 */
public class ActMyProfile extends ActBase implements View.OnClickListener {
	private static final String TAG = "ActMyProfile";

	/**
	 * Login user taken in initUI. Its local password and keep flag are copied onto each user
	 * object the server returns.
	 */
	private User user = null;

	private ImageView btn_image;
	private RadioButton nan, nv, bm;
	private Spinner iam;
	private RadioGroup sex;
	private EditText etxt_name, etxt_tname;
	private EditText etxt_qq, etxt_address;
	private TextView etxt_sr;
	private Button btnSubmit;

	/**
	 * Stays empty until a radio button is checked, and doUpdate refuses to submit while it is
	 * empty; setUserInfo checks a button after the listener is set, which fills it.
	 */
	private String sexStr = "";
	/**
	 * Spinner position plus one, so 0 means nothing chosen yet and doUpdate rejects it.
	 */
	private int iamIndex = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.more_profile;
	}

	@Override
	protected void initUI() {
		super.initUI();

		user = App.getInstance().getLoginUser();

		btn_image = (ImageView) findViewById(R.id.btn_image);
		etxt_name = (EditText) findViewById(R.id.etxt_name);
		etxt_tname = (EditText) findViewById(R.id.etxt_tname);
		etxt_qq = (EditText) findViewById(R.id.etxt_qq);
		etxt_address = (EditText) findViewById(R.id.etxt_address);
		etxt_sr = (TextView) findViewById(R.id.etxt_sr);
		iam = (Spinner) findViewById(R.id.iam);
		sex = (RadioGroup) findViewById(R.id.sex);
		nan = (RadioButton) findViewById(R.id.nan);
		nv = (RadioButton) findViewById(R.id.nv);
		bm = (RadioButton) findViewById(R.id.bm);

		// Registering lets the click handler open the menu with openContextMenu;
		// onCreateContextMenu adds items 1 and 2.
		registerForContextMenu(btn_image);
		btn_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 头像上下文菜单
				openContextMenu(btn_image);
			}
		});
		
		//出生日期
		etxt_sr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(etxt_sr);
			}
		});

		iam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// For example, position 0 stores 1 and position 2 stores 3, matching the usertype
				// range 1 to 3 that setUserInfo maps back to rows.
				if (position >= 0) {
					iamIndex = position + 1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each checked view id becomes the same sex label that setUserInfo compares
				// against.
				switch (checkedId) {
				case R.id.nan:
					sexStr = "男";
					break;
				case R.id.nv:
					sexStr = "女";
					break;
				case R.id.bm:
					sexStr = "保密";
					break;
				}
			}
		});

		btnSubmit = (Button) findViewById(R.id.btn_submit);
		// The activity handles the submit click itself and dispatches on the view id in onClick.
		btnSubmit.setOnClickListener(this);

		// 填充用户信息
		setUserInfo(user);
	}
	
	/**
	 * Opens a date picker seeded from dateAndTime and writes the picked date back into that shared
	 * calendar, so reopening starts from the last choice. monthOfYear is zero-based like
	 * Calendar.MONTH: year 1990, month 0, day 5 shows "1990-01-05".
	 */
	private void showDialog(final TextView tv) {
		DateFormat.getDateTimeInstance();
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				dateAndTime.set(Calendar.YEAR, year);
				dateAndTime.set(Calendar.MONTH, monthOfYear);
				dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				Date hdate=dateAndTime.getTime();
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				String timeStr =sdf.format(hdate);
				tv.setText(timeStr);
			}
		};

		new DatePickerDialog(this, dateListener,
				dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Reads the user field; initUI passes that same object. An exception is only logged, leaving
	 * the remaining widgets unfilled.
	 */
	private void setUserInfo(User item) {
		try {
			String img = user.getAvatar();
			AfinalUtil.doDisply(btn_image, img, AfinalUtil.bmp1,
					AfinalUtil.bmp1);
			etxt_name.setText(user.getUserName());
			etxt_tname.setText(user.getNickName());
			etxt_address.setText(user.getAddress());
			etxt_qq.setText(user.getQq());
			etxt_sr.setText(user.getBirthday());
			String usex = user.getSex();
			if ("男".equals(usex)) {
				nan.setChecked(true);
			} else if ("女".equals(usex)) {
				nv.setChecked(true);
			} else if ("保密".equals(usex)) {
				bm.setChecked(true);
			} else {
				nan.setChecked(true);
			}
			Integer usertype = user.getUsertype();
			if (usertype != null) {
				// Only values 1 to 3 select a row (usertype - 1, so 2 selects row 1); any other
				// value leaves the spinner as it is.
				if (usertype > 0 && usertype < 4) {
					iam.setSelection(usertype - 1);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			doUpdate();
			break;
		}
	}

	private void doUpdate() {
		String nName = etxt_tname.getText().toString();
		String sr = etxt_sr.getText().toString();
		String qq = etxt_qq.getText().toString();
		String address = etxt_address.getText().toString();

		if (TextUtils.isEmpty(nName)) {
			doToast("请填写昵称");
			return;
		}
		if (TextUtils.isEmpty(sexStr)) {
			doToast("请选择性别");
			return;
		}
		// iamIndex is 0 only before the spinner has reported a selection.
		if (iamIndex == 0) {
			doToast("请选择身份");
			return;
		}
		if (TextUtils.isEmpty(sr)) {
			doToast("请填写生日");
			return;
		}

		ProgressUtil.show(this, "正在更新个人资料...", false);
		// 正在发送请求
		String userId = getLoginUserId();
		Message msg = handler.obtainMessage();
		UpdateUserMsgTask task = new UpdateUserMsgTask(msg, "id=" + userId
				+ "&name=" + Uri.encode(nName) + "&sex=" + Uri.encode(sexStr) + "&userType=" + iamIndex
				+ "&sr=" + Uri.encode(sr) + "&qq=" + Uri.encode(qq) + "&address=" + Uri.encode(address));
		task.execute();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			// Handle messages from thread
			if (msg.arg1 != 0) {
				doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					// The returned user gets the local password, the keep flag and isLast 1 before
					// it becomes the login user and is saved, so those local settings outlast the
					// update.
					User user1 = (User) msg.obj;
					if (user1 != null) {
						doToast("个人资料修改成功");
						user1.setUserPwd(user.getUserPwd());
						user1.setIsKeep(user.getIsKeep());
						user1.setIsLast(1);
						App.getInstance().login(user1);
						DBUser.saveLoginUser(user1);

						myAnimFinish();
					}
					break;
				}
			}
		}
	};

	// 从系统上下文菜单创建后调用
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Ids 1 and 2 are the values onContextItemSelected switches on.
		menu.add(Menu.NONE, 1, 1, "手机拍照");
		menu.add(Menu.NONE, 2, 2, "相册选取");
	}

	// 长按事件后调用 用户点击上下文菜单中的选项后 , 系统也会调用此回调方法 . 在该方法中 , 你可以查询你所选择的
	// MenuItem , 并执行的相应操作 .
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			takeCapture();
			break;
		case 2:
			fromLocal();
			break;
		default:
			break;
		}
		// Returns true for any item, so the selection is always consumed here.
		return true;
	}

	/**
	 * Path of the image to crop: set by takeCapture before the camera starts, or by
	 * onActivityResult from a gallery result.
	 */
	private String filePath;
	// 本地相册
	private static final int REQCODE_PICKIMAGE = 2;

	// 手机拍照
	private void takeCapture() {
		// The returned path is kept so the REQUEST_PICTURE result can check that the file exists
		// and then crop it.
		filePath = ImageUtil.getPicture(this);
	}

	// 本机相册
	private void fromLocal() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			intent.setFlags(524288);
			// The catch covers devices with no app able to handle the pick intent.
			startActivityForResult(intent, REQCODE_PICKIMAGE);
		} catch (ActivityNotFoundException e) {
			doToast("对不起，你的手机不支持选取图片");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2 is the same value as REQCODE_PICKIMAGE.
		if (requestCode == 2) {
			// 相册选取成功后返回
			if (resultCode == Activity.RESULT_OK) {
				String picPath = data.getDataString();
				if (picPath.contains("file://")) {
					picPath = picPath.replace("file://", "");
					filePath = picPath;
					UploadHeaderImage(filePath);
				} else {
					Uri uri = data.getData();
					if (uri != null) {
						Log.i("uri", uri.toString());

						ContentResolver cr = getContentResolver();
						Cursor cursor = cr.query(uri, null, null, null,
								null);

						if (cursor != null && cursor.moveToFirst()) {
							// 图片路径和类型所在的列
							int column_index = cursor
									.getColumnIndex(Images.Media.DATA);
							int column_index2 = cursor
									.getColumnIndex(Images.Media.MIME_TYPE);
							// getColumnIndex returns -1 for a missing column; filePath then keeps
							// its earlier value, and UploadHeaderImage skips a null path.
							if (column_index >= 0) {
								filePath = cursor.getString(column_index);
							}
							String mimetype = null;
							if (column_index2 >= 0) {
								mimetype = cursor.getString(column_index2);
							}
							cursor.close();
							if (filePath != null) {
								Log.i("图片类型:", String.valueOf(mimetype));
							}

							UploadHeaderImage(filePath);
						} else if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		} else if (requestCode == ImageUtil.REQUEST_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {
				if (FileUtil.isExist(filePath)) {
					btn_image.setTag(filePath);
					UploadHeaderImage(filePath);
				}
			}
		} else if (requestCode == 1024) {
			// 1024 is the request code UploadHeaderImage uses, and the crop screen returns the
			// cropped file's path in the imageName extra.
			if (resultCode == Activity.RESULT_OK) {
				newPath = data.getStringExtra("imageName");
				// The multipart form holds the action name, the user id and the cropped file,
				// posted to upload_ajax.ashx under AfinalUtil.Host.
				MultipartEntity entity = new MultipartEntity();
				try {
					entity.addPart("action", new StringBody("UpHeadImage"));
					entity.addPart("id", new StringBody(user.getId()+""));
					entity.addPart("image", new FileBody(new File(newPath)));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String url = AfinalUtil.Host + "tools/upload_ajax.ashx";
				UploadFileTask task = new UploadFileTask(url, entity,
						new SimpleTaskListener(this) {
							@Override
							public void onProgressUpdate(GenericTask task,
									Object param, Object tag) {

							}

							@Override
							protected void onSuccess(TaskResult.TaskResultItem resultItem,
									Object tag) {
								// Shows the local cropped file at once, then logs in again with
								// the stored name and password so the updated user record reaches
								// handler2.
								ImageUtil.loadImage(btn_image, newPath, 1024,
										1024);
								// 修改user
								Message msg = handler2.obtainMessage();
								UserLoginTask task = new UserLoginTask(msg,
										"username=" + Uri.encode(user.getUserName())
												+ "&userpwd="
												+ user.getPassword());
								task.execute();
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
				// The progress dialog is shown before the upload starts. Each error callback hides
				// it, and on success it stays up until handler2 hides it after the login reply.
				ProgressUtil.show(this, "上传头像中...", false);
				task.execute();
			}
		}
	}

	private String newPath;

	/**
	 * Shared by showDialog and its listener, so the picker remembers the last date chosen on this
	 * screen.
	 */
	private Calendar dateAndTime=Calendar.getInstance(Locale.CHINA);

	/**
	 * A null path is ignored. Otherwise the crop screen receives the path in the image extra, and
	 * its result comes back under request code 1024.
	 */
	public void UploadHeaderImage(String filePath) {
		if (filePath != null) {
			Intent intent = new Intent(this, ActCropImage.class);
			intent.putExtra("image", filePath);
			startActivityForResult(intent, 1024);
		}
	}

	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			// Handle messages from thread
			if (msg.arg1 != 0) {
				doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					// Same merge as in handler: the fresh user keeps the local password and keep
					// flag and is saved, but the screen stays open after an avatar change.
					User user1 = (User) msg.obj;
					if (user1 != null) {
						UIUtil.doToast("上传头像成功!");
						user1.setUserPwd(user.getUserPwd());
						user1.setIsKeep(user.getIsKeep());
						user1.setIsLast(1);
						App.getInstance().login(user1);
						DBUser.saveLoginUser(user1);

					}
					break;
				}
			}
		}
	};
}
