// Stand-in for Alipay's com.alipay.android.msp.demo.AlixPay (not served by any registry): a billing
// stand-in. pay() answers unpaid (a toast; the listener is not called) unless a test has called
// setTestPaid(true), in which case it answers paid through PayListener.AfterPay().
package com.alipay.android.msp.demo;

import android.app.Activity;
import android.widget.Toast;

import com.soldatix.entity.Subscribeinfos;
import com.soldatix.sjb.fragment.PayListener;

public class AlixPay {
	private static boolean sPaid;

	private final Activity mActivity;
	private PayListener mListener;

	/** For tests only: whether payments succeed. */
	public static void setTestPaid(boolean paid) {
		sPaid = paid;
	}

	public AlixPay(Activity activity) {
		mActivity = activity;
	}

	public void setListener(PayListener l) {
		mListener = l;
	}

	public void pay(Subscribeinfos item) {
		if (!sPaid) {
			Toast.makeText(mActivity, "支付未完成", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mListener != null) mListener.AfterPay();
	}
}
