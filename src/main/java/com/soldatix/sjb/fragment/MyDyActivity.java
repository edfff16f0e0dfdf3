/*
 * Lets a logged-in user order a subscription: it loads categories from the server, then payment
 * methods, and fills two linked spinners and a radio group of payment icons. Choosing a category
 * rebinds the price spinner with that category's prices. Choosing a price recomputes unit and
 * total price from the quantity field and asks the server whether the user already holds that
 * subscription. Submit checks the selections, posts the order with a renewal flag, and on success
 * opens MyDyDetialActivity with the returned record. The fields dyCategory, dyPrice, checkedItem
 * and itemXd carry the selections between these callbacks.
 */
package com.soldatix.sjb.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldatix.common.tools.DownLoadFileListener;
import com.soldatix.common.tools.DownloadFile;
import com.soldatix.entity.DyCategory;
import com.soldatix.entity.DyPrice;
import com.soldatix.entity.Payment;
import com.soldatix.entity.Subscribeinfos;
import com.soldatix.entity.User;
import com.soldatix.sjb.ActBase;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.FileUtil;
import com.soldatix.util.ImageUtil;
import com.soldatix.webservice.service.java.GetDyCategoryTask;
import com.soldatix.webservice.service.java.GetPaymentTask;
import com.soldatix.webservice.service.java.GetSubscribeinfosIsNewOrNot;
import com.soldatix.webservice.service.java.InsertSubscribeinfosTask;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自己的订阅
 * 
 */
public class MyDyActivity extends ActBase {
	private Spinner sjblx, dylx;
	private EditText number;
	private TextView totalprice, price,xdsj;
	private Button submit;
	private LinearLayout xdsjLayout;
	/**
	 * Current price-spinner selection; an id of -1 marks the placeholder entry built in handler.
	 */
	private DyPrice dyPrice;
	/**
	 * Current category-spinner selection, which may be the placeholder category with id -1.
	 */
	private DyCategory dyCategory;
	private RadioGroup group;
	RadioButton radio;
	private List<DyCategory> list;
	private List<Payment> list2;
	/**
	 * Existing subscription returned by the renewal check for the selected price's news id; null
	 * when none was found or the check failed.
	 */
	private Subscribeinfos itemXd;
	/**
	 * Payment bound to the radio button last checked; it stays null until the user taps one.
	 */
	private Payment checkedItem;

	/**
	 * Receives the payment-method list and hides the loading progress shown in initUI; on a
	 * non-zero arg1, obj holds an error text.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					list2 = (List<Payment>) msg.obj;
					if (list2 != null && list2.size() > 0) {
						for (final Payment item : list2) {
							// Each payment's icon is downloaded first, and its radio button is
							// created only in the success callback, so a payment whose icon fails
							// to load gets no button.
							DownLoadFileListener listener = new DownLoadFileListener() {
								@Override
								public void onFileLoadSuccess(String filepath,
										String url) {
									RadioButton view = new RadioButton(
											MyDyActivity.this);
									view.setLayoutParams(new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT));
									Bitmap image = ImageUtil
											.getImage(filepath);
									BitmapDrawable bd = new BitmapDrawable(
											image);
									// setCompoundDrawables draws nothing without bounds; these
									// scale the icon to twice its minimum size, e.g. a 32x24 icon
									// is drawn at 64x48.
									bd.setBounds(0, 0,
											bd.getMinimumWidth() * 2,
											bd.getMinimumHeight() * 2);
									view.setCompoundDrawables(bd, null, null,
											null);
									view.setButtonDrawable(R.drawable.comm_radio);
									// The tag carries the Payment so the checked listener can
									// recover it from whichever button fires.
									view.setTag(item);
									view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											// Only the check event updates the selection and the
											// uncheck of the previous button is ignored, so
											// checkedItem follows the latest checked button.
											if (isChecked) {
												Payment item = (Payment) buttonView
														.getTag();
												checkedItem = item;
											}
										}
									});
									group.addView(view);
								}

								@Override
								public void onFileLoadFail(String url) {
								}
							};
							DownloadFile.loadFile(listener, AfinalUtil.Host
									+ item.getUrl(), FileUtil.getSDCachePath());
						}
					}
					break;
				}
			}
		};
	};
	/**
	 * Receives the categories, prepends a placeholder category and gives every category a price
	 * list that starts with one shared placeholder price, both with id -1, so each spinner opens
	 * on a neutral entry.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 != 0) {
				ProgressUtil.hide();
				doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					list = (List<DyCategory>) msg.obj;
					List<DyCategory> yh = new ArrayList<DyCategory>();
					List<DyPrice> yh2 = new ArrayList<DyPrice>();
					DyCategory yh3 = new DyCategory();
					yh3.setId(-1);
					yh3.setTitle("请选择");

					DyPrice select = new DyPrice();
					select.setId(-1);
					select.setType("请选择");

					yh2.add(select);
					yh3.setPricelist(yh2);
					yh.add(yh3);

					// Example: category A with prices [p1, p2] and category B with none become
					// [placeholder, A, B], where A lists [select, p1, p2] and B lists only
					// [select].
					if (list != null && list.size() > 0) {
						for (DyCategory dyCategory : list) {
							List<DyPrice> pricelist = new ArrayList<DyPrice>();
							pricelist.add(select);
							if (dyCategory.getPricelist() != null
									&& dyCategory.getPricelist().size() > 0) {
								for (DyPrice item : dyCategory.getPricelist()) {
									pricelist.add(item);
								}
								dyCategory.setPricelist(pricelist);
							} else {
								dyCategory.setPricelist(pricelist);
							}
							yh.add(dyCategory);
						}
					}
					bindToSpinner(sjblx, yh);
					break;
				}
				// Payment methods are fetched only after categories succeed, chaining the two
				// requests; the progress shown in initUI stays up until handler2 hides it.
				Message m = handler2.obtainMessage();
				new GetPaymentTask(m, "").execute();
			}
		};
	};
	/**
	 * Result of the renewal check: a record shows its end time in xdsjLayout, while null or an
	 * error hides that row and clears itemXd.
	 */
	private Handler handler3 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 != 0) {
				itemXd = null;
				xdsjLayout.setVisibility(View.GONE);
				doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					itemXd = (Subscribeinfos) msg.obj;
					if (itemXd != null) {
						xdsjLayout.setVisibility(View.VISIBLE);
						xdsj.setText(itemXd.getEndtime());
					}else{
						xdsjLayout.setVisibility(View.GONE);
					}
					break;
				}
			}
		};
	};
	/**
	 * Result of the order insert; on success the detail screen gets the category title, price
	 * type, payment icon path and the saved record.
	 */
	private Handler handler4 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					Subscribeinfos item = (Subscribeinfos) msg.obj;
					if (item != null) {
						Intent intent = new Intent(MyDyActivity.this,
								MyDyDetialActivity.class);
						intent.putExtra("sjb", dyCategory.getTitle());
						intent.putExtra("dydw", dyPrice.getType());
						intent.putExtra("url", checkedItem.getUrl());
						intent.putExtra("item", item);
						startActivity(intent);
					}
					break;
				}
			}
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.dy;
	}

	@Override
	protected void initUI() {
		super.initUI();
		mTitleBar.mGetBtnLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				transfer(MyOrderListActivity.class);
			}
		});
		xdsjLayout = (LinearLayout) findViewById(R.id.xdsjLayout);
		sjblx = (Spinner) findViewById(R.id.sjblx);
		xdsj = (TextView) findViewById(R.id.xdsj);
		dylx = (Spinner) findViewById(R.id.dylx);
		number = (EditText) findViewById(R.id.number);
		number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Prices are recomputed on every quantity change once a price row is selected. An
				// empty or non-numeric quantity counts as 1, so price 12.5 with "3" shows 37.5 and
				// with "" shows 12.5.
				if (dyPrice != null) {
					Double price2 = dyPrice.getPrice();
					String str = number.getText().toString();
					int numb = 1;
					try {
						numb = Integer.parseInt(str);
					} catch (Exception e) {
					}
					if (price2 != null) {
						price.setText(price2 + "");
						totalprice.setText(price2 * numb + "");
					} else {
						price.setText("0.0");
						totalprice.setText("0.0");
					}
				}
			}
		});
		group = (RadioGroup) findViewById(R.id.group);
		totalprice = (TextView) findViewById(R.id.totalprice);
		totalprice.setText("0.0");
		price = (TextView) findViewById(R.id.price);
		price.setText("0.0");
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = App.getInstance().getLoginUser();
				if (user != null) {
					Integer userid = user.getId();
					Integer newsType = 0;
					Integer payType = 0;
					Integer numb = 0;
					Integer subscribeType = 0;
					// Checks run in the order category, price, payment; the first failing one
					// shows a toast and nothing is sent. Nothing happens at all when no user is
					// logged in.
					if(dyCategory==null){
						doToast("请选择期刊类型!");
					}else{
						if(dyPrice==null||dyPrice.getId()==-1){
							doToast("请选择订阅类型!");
						}else{
							newsType=dyPrice.getNewsid();
							subscribeType=dyPrice.getId();
							numb=0;
							if(checkedItem==null){
								doToast("请选择付款方式!");
							}else{
								payType=checkedItem.getId();
								// An unparsable quantity falls back to 1, the same count the shown
								// total was computed with.
								try {
									numb=Integer.parseInt(number.getText().toString());
								} catch (Exception e) {
									numb = 1;
								}
								// Prices are sent as the text shown on screen, so a price row
								// without a price is sent as 0.0.
								String totalPrice=totalprice.getText().toString();
								String singlePrice=price.getText().toString();
								// isRenew is 0 when the renewal check found an existing
								// subscription and 1 otherwise.
								int isRenew=1;
								if(itemXd!=null){
									isRenew=0;
								}
								ProgressUtil.show(MyDyActivity.this, "提交数据中...", false);
								Message message = handler4.obtainMessage();
								// Parameters go out as one string of key=value pairs joined by &;
								// handler4 receives the reply.
								new InsertSubscribeinfosTask(message,
										"userid=" + userid + "&newsType="
												+ newsType + "&payType="
												+ payType + "&numb=" + numb
												+ "&totalPrice=" + totalPrice
												+ "&price=" + singlePrice
												+ "&subscribeType="+subscribeType+ "&isRenew="
												+ isRenew).execute();
							}
						}
					}
				}
			}
		});
		sjblx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter adapter = parent.getAdapter();
				// Rebinding the price spinner replaces any earlier price list with this category's
				// list, which starts with the placeholder.
				dyCategory = (DyCategory) adapter.getItem(position);
				bindToSpinner2(dylx, dyCategory.getPricelist());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		dylx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter adapter = parent.getAdapter();
				dyPrice = (DyPrice) adapter.getItem(position);
				// Same price calculation as the quantity watcher, repeated here because the
				// selected price changed.
				Double price2 = dyPrice.getPrice();
				String str = number.getText().toString();
				int numb = 1;
				try {
					numb = Integer.parseInt(str);
				} catch (Exception e) {
				}
				if (price2 != null) {
					price.setText(price2 + "");
					totalprice.setText(price2 * numb + "");
				} else {
					price.setText("0.0");
					totalprice.setText("0.0");
				}
				User user = App.getInstance().getLoginUser();
				// The renewal check is skipped for the placeholder price and when no user is
				// logged in, leaving itemXd and the end-time row as they were.
				if (user != null && dyPrice!=null&&dyPrice.getId()!=-1) {
					Message message = handler3.obtainMessage();
					new GetSubscribeinfosIsNewOrNot(message, "userid=" + user.getId() + "&newsType=" + dyPrice.getNewsid()).execute();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Start of the load chain: categories first, then payment methods requested from handler.
		ProgressUtil.show(MyDyActivity.this, "加载数据中...", false);
		Message message = handler.obtainMessage();
		new GetDyCategoryTask(message, "").execute();
	}

	protected void bindToSpinner(Spinner sp, List<DyCategory> list) {
		ArrayAdapter<DyCategory> adapter = new ArrayAdapter<DyCategory>(this,
				R.layout.spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		// Both binders reset the selection to position 0, which is the placeholder entry in every
		// list built by handler.
		sp.setSelection(0, true);
	}

	protected void bindToSpinner2(Spinner sp, List<DyPrice> list) {
		ArrayAdapter<DyPrice> adapter = new ArrayAdapter<DyPrice>(this,
				R.layout.spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		sp.setSelection(0, true);
	}
}
