/*
 * Static helpers that build and show alerts, yes/no confirmations, text prompts and single-choice
 * lists, each reporting the user's answer through a small listener interface. The class also has
 * soft-keyboard helpers and one reply dialog anchored to the bottom of the screen. The overloads
 * that take an int resolve the string through the application's resources and delegate to the
 * String versions. The reply dialog is held in the static field dialog so that MyPlDialogDisMiss
 * can close it from elsewhere, and its dismiss listener clears that field. Every dialog is shown
 * at once, so callers need a Context that can host a window, such as an Activity.
 */
package com.soldatix.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.soldatix.sjb.R;

import java.util.Timer;
import java.util.TimerTask;

public final class DialogUtil {

	private DialogUtil() {
	}

	public static void alert(Context context, String msg) {
		alert(context, msg, null);
	}

	public static void alert(Context context, int id) {
		alert(context, id, null);
	}

	public static void alert(Context context, int id,
			DialogInterface.OnClickListener yesClick) {

		Resources res = context.getApplicationContext().getResources();
		alert(context, res.getString(id), yesClick);
	}

	public static void alert(Context context, String msg,
			OnClickListener yesClick) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		// The dialog is not cancelable, so Back does not close it and only the button does; a null
		// yesClick still closes the dialog, just without a callback.
		dialogBuilder.setMessage(msg).setPositiveButton("确  定", yesClick)
				.setCancelable(false).setTitle(R.string.dialog_sysprompt);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dialogBuilder.create().show();
	}

	public static void confirm(Context context, int id,
			final ConfirmListener listener) {
		Resources res = context.getApplicationContext().getResources();
		confirm(context, res.getString(id), listener);
	}

	public static void confirm(Context context, String msg,
			final ConfirmListener listener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		// Back cancels the dialog and reports no, the same as the 否 button, so the listener hears
		// yes or no once per dialog; listener must be non-null.
		dialogBuilder.setMessage(msg)
				.setPositiveButton("是", new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.yes();
					}
				}).setCancelable(true)
				.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.no();
					}

				}).setNegativeButton("否", new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.no();
					}
				}).setTitle("系统提示");
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog alert = dialogBuilder.create();
		alert.show();
	}

	public static void prompt(Context context, int id, String value,
			final PromptListener listener) {
		Resources res = context.getApplicationContext().getResources();
		prompt(context, res.getString(id), value, listener);
	}

	/**
	 * 输入文本框
	 * @param context 上下文
	 * @param msg	提示信息
	 * @param value 默认文本内容
	 * @param listener 回调
	 */
	public static void prompt(Context context, String msg, String value,
			final PromptListener listener) {
		final EditText et = new EditText(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		et.setLayoutParams(params);
		et.setText(value);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setMessage(msg)
				.setPositiveButton("是", new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The field is read at click time, so the caller gets what the user typed
						// rather than the initial value.
						String value = et.getText().toString();
						listener.yes(value);
					}
				}).setCancelable(true)
				.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.no();
					}
				}).setNegativeButton("否", new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.no();
					}
				}).setTitle(R.string.dialog_sysprompt).setView(et);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);

		AlertDialog alert = dialogBuilder.create();
		alert.show();
	}

	public static void select(Context context, String title, int defaultItem,
			int itemsId, final SelectItemListener listener) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		Resources res = context.getApplicationContext().getResources();
		final String[] arrays = res.getStringArray(itemsId);
		// defaultItem is the pre-checked index, or -1 for none. Tapping an item reports its index
		// and the string at that index, then dismisses the dialog, so making a choice never calls
		// no.
		dialogBuilder
				.setSingleChoiceItems(arrays, defaultItem,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String value = arrays[which];
								// A null listener is allowed here, unlike in confirm and prompt,
								// and the tap still closes the dialog.
								if (listener != null) {
									listener.select(which, value);
								}
								dialog.dismiss();
							}
						}).setCancelable(true)
				.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (listener != null) {
							listener.no();
						}
					}
				}).setTitle(title);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog alert = dialogBuilder.create();
		alert.show();
	}

	public static void select(Context context, String title, int defaultItem,
			String[] items, final SelectItemListener listener) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		final String[] arrays = items;
		dialogBuilder
				.setSingleChoiceItems(arrays, defaultItem,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String value = arrays[which];
								if (listener != null) {
									listener.select(which, value);
								}
								dialog.dismiss();
							}
						}).setCancelable(true)
				.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (listener != null) {
							listener.no();
						}
					}

				}).setTitle(title);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog alert = dialogBuilder.create();
		alert.show();
	}

	//相关接口
	//选择取值
	public static interface SelectItemListener {
		void select(int item, String value);

		void no();
	}
	//输入框
	public static interface PromptListener {
		// 当输入信息返回时触发此事件
		void yes(String value);

		void no();
	}

	//确定
	public static interface ConfirmListener {
		//点确定按钮触发
		void yes();
		//点取消按钮触发
		void no();
	}

	
	// 弹出键盘
	public static void ShowKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	public static void KeyBoard(final EditText txtSearchKey,
			final String status) {
		// The call runs 300 ms later on the Timer's background thread, not the UI thread, and
		// cancelling the Timer inside the task ends that thread after this single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();

				InputMethodManager m = (InputMethodManager) txtSearchKey
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Only the exact string "open" shows the keyboard; any other value hides it, and a
				// null status throws here.
				if (status.equals("open"))
				{
					m.showSoftInput(txtSearchKey, InputMethodManager.SHOW_FORCED);
				} else {
					m.hideSoftInputFromWindow(txtSearchKey.getWindowToken(), 0);
				}
			}
		}, 300);
	}

	/**
	 * This field tracks the one current reply dialog, and each MyPlDialog call replaces it.
	 */
	static Dialog dialog;

	//自定义对话框
	public static void MyPlDialog(Context context,
			final OnReplyListener listener, boolean isZW) {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Acting only on the release of a Back press that is not a repeat dismisses once
				// per press, and returning true stops the default handling.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP
						&& event.getRepeatCount() == 0) {
					dialog.dismiss();
					return true;
				}

				return false;
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// The field is cleared only when the dismissed dialog is still the tracked one, so
				// an older dialog closing late does not drop a newer one.
				if (DialogUtil.dialog == d) {
					DialogUtil.dialog = null;
				}
			}
		});
		View view = LayoutInflater.from(context).inflate(
				R.layout.new_pl_dialog, null);
		
		final EditText content = ((EditText) view
				.findViewById(R.id.replycontent));
		content.requestFocus();
		// KeyBoard defers the show request by 300 ms, so it fires after this method has finished
		// building and showing the dialog.
		DialogUtil.KeyBoard(content, "open");
		Button reply = ((Button) view.findViewById(R.id.btnReply));
		if (isZW) {
			reply.setText("追问");
		} else {
			reply.setText("评论");
		}
		reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed and the field cleared before doSubmit, so an entry of only
				// whitespace arrives as an empty string; the dialog closes after the callback.
				String str = content.getText().toString().trim();
				content.setText("");
				listener.doSubmit(str);
				// This reads the static field, which by now may point to a newer dialog.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		// requestWindowFeature must come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// This anchors the window to the bottom-left and stretches it to full width, with a height
		// that fits the layout.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		dialogWindow.setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	public static void MyPlDialogDisMiss() {
		// Dismissing fires the dismiss listener, which sets dialog back to null.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	//回复监听器
	public interface OnReplyListener {
		void doSubmit(String values);
	}
}
