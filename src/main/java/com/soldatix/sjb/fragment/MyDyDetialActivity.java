/*
 * Shows a subscription order passed in by MyDyActivity and pays for it through AlixPay. After
 * payment the listener asks the server to update the order by id. Success shows a toast, refreshes
 * the user's order list in preferences and closes the screen, while failure stores the order and
 * its number locally instead.
 */
package com.soldatix.sjb.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.android.msp.demo.AlixPay;
import com.soldatix.entity.Subscribeinfos;
import com.soldatix.entity.SubscribeinfosList;
import com.soldatix.sjb.ActBase;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.DateUtil;
import com.soldatix.util.FileUtil;
import com.soldatix.util.PreferenceUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetSubscribeinfosByUserIDTask2;
import com.soldatix.webservice.service.java.UpdateSubscribeinfosTask2;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.Date;
import java.util.List;

/**
 * 订单详情
 * 
 */
public class MyDyDetialActivity extends ActBase {
	private TextView ddh;
	private TextView sjb, dydw;
	private TextView numb, zfje;
	private ImageView zffs;
	private Button submit;
	/**
	 * Order record from the "item" extra; its id drives the server update after payment.
	 */
	private Subscribeinfos item;
	
	/**
	 * Saves the refreshed order list under the login user's id followed by SUBSCRIHEINFOSLIST,
	 * e.g. the key "42SUBSCRIHEINFOSLIST" for user 42.
	 */
	private Handler handlerGetList = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.hide();
			if (msg.arg1 != 0) {
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					List<Subscribeinfos> list = (List<Subscribeinfos>) msg.obj;
					SubscribeinfosList sub=new SubscribeinfosList();
					sub.setList(list);
					PreferenceUtil.save(sub, App.getInstance().getLoginUser().getId()+"SUBSCRIHEINFOSLIST");
					break;
				}
			}
		};
	};
	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.hide();
			// On a failed update the order is saved under the bare user id (key "42" for user 42),
			// and its number is written to a file named with the current date as yyyyMMdd plus
			// ".date".
			if (msg.arg1 != 0) {
				PreferenceUtil.save(item , ""+App.getInstance().getLoginUser().getId());
				FileUtil.saveToFile(DateUtil.format(new Date(),
						"yyyyMMdd") + ".date", item.getSubscribeNo());
				UIUtil.doToast(msg.obj.toString());
			} else {
				switch (msg.arg1) {
				case 0:
					UIUtil.doToast(msg.obj.toString());
					Message m = handlerGetList.obtainMessage();
					new GetSubscribeinfosByUserIDTask2(m, "userid="
							+ App.getInstance().getLoginUser().getId()).execute();
					// finish() runs right after the list request starts; the reply goes to
					// handlerGetList, which saves it whether or not this screen is still open.
					finish();
					break;
				}
			}
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.dydetial;
	}

	@Override
	protected void initUI() {
		super.initUI();
		mTitleBar.mGetBtnLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				transfer(MyOrderListActivity.class);
			}
		});
		ddh = (TextView) findViewById(R.id.ddh);
		sjb = (TextView) findViewById(R.id.sjb);
		numb = (TextView) findViewById(R.id.numb);
		dydw = (TextView) findViewById(R.id.dydw);
		zfje = (TextView) findViewById(R.id.zfje);
		zffs = (ImageView) findViewById(R.id.zffs);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlixPay alixPay = new AlixPay(MyDyDetialActivity.this);
				// AfterPay starts the server update, and handler2 later hides the progress shown
				// here.
				alixPay.setListener(new PayListener() {
					@Override
					public void AfterPay() {
						// 更新状态
						ProgressUtil.show(MyDyDetialActivity.this, "订单支付中，请稍候...",
								false);
						Message m = handler2.obtainMessage();
						new UpdateSubscribeinfosTask2(m, "id=" + item.getId())
								.execute();
					}
				});
				alixPay.pay(item);
			}
		});
		String sjbStr = getIntent().getStringExtra("sjb");
		String dydwStr = getIntent().getStringExtra("dydw");
		String url = getIntent().getStringExtra("url");
		item = (Subscribeinfos) getIntent().getSerializableExtra("item");
		// Order fields are filled only when the extra is present; title and price type are set
		// either way, possibly to null.
		if (item != null) {
			ddh.setText(item.getSubscribeNo());
			zfje.setText(item.getAmount() + "");
			numb.setText(item.getQuantity() + "");
		}
		sjb.setText(sjbStr);
		dydw.setText(dydwStr);
		// The payment icon is loaded from the host plus the relative url of the payment checked on
		// the order screen.
		AfinalUtil.getFinalBitmp().display(zffs, AfinalUtil.Host + url);
	}
}
