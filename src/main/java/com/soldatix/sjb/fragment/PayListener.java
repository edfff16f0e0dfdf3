/*
 * Single-method callback interface whose implementers supply AfterPay.
 */
package com.soldatix.sjb.fragment;

public interface PayListener {
	void AfterPay();
}
