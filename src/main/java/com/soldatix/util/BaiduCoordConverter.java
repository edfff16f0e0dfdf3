/*
 * Converts a longitude/latitude pair through the Baidu coordinate conversion HTTP service on a
 * SimpleTask and delivers the outcome to an ICoordListener asynchronously. convertCoord builds the
 * request URL, executeTask fetches and parses the JSON into a CoordResult, and onSuccess
 * Base64-decodes x and y into doubles. Failures that reach the listener arrive as error=true with
 * coordinates 0,0.
 */
package com.soldatix.util;

import com.google.gson.JsonParseException;
import com.soldatix.common.task.LocalTaskException;
import com.soldatix.common.task.ServerTaskException;
import com.soldatix.common.task.SimpleTask;
import com.soldatix.common.task.SimpleTaskListener;
import com.soldatix.common.task.TaskRequest;
import com.soldatix.common.task.TaskResult;

import java.io.IOException;

import org.kobjects.base64.Base64;

/**
 * 百度API坐标转换
 */
public final class BaiduCoordConverter {

	private BaiduCoordConverter() {
	}

	public static void fromBaiduToWgs84(final double longitude,
			final double latitude, final ICoordListener listener) {
		// This method requests from 0 to 4 and relies on the mirroring step in onSuccess, which
		// applies only to that pair.
		convertCoord(0, 4, longitude, latitude, listener);
	}

	public static void fromWgs84ToGcj(final double longitude,
			final double latitude, final ICoordListener listener) {
		convertCoord(0, 2, longitude, latitude, listener);
	}

	private static void convertCoord(final int from, final int to,
			final double longitude, final double latitude,
			final ICoordListener coordListener) {

		SimpleTask task = new SimpleTask() {
			@Override
			protected void executeTask(TaskRequest request, TaskResult.TaskResultItem item)
					throws IOException {
				String hostUrl = (String) request.get("url");
				String result = HttpUtil.get(hostUrl);
				item.setRawResult(result);
				// A null or empty response leaves the item result unset, so onSuccess reports an
				// error to the listener.
				if (result != null && result.length() > 0) {
					log("坐标接口返回值:" + result);
					try {
						// The result is stored before the error check, so a response with a
						// nonzero error still leaves a CoordResult on the item.
						CoordResult cr = GsonUtil.deser(result,
								CoordResult.class);
						item.setResult(cr);
						if (cr == null || cr.error != 0) {
							throw new LocalTaskException("接口调用发生错误");
						}
					} catch (JsonParseException e) {
						throw new ServerTaskException("接口格式不正确");
					}
				}
			}
		};
		SimpleTaskListener listener = new SimpleTaskListener() {
			@Override
			protected void onSuccess(TaskResult.TaskResultItem result, Object tag) {
				Object itemResult = result.getResult();
				if (itemResult != null) {
					CoordResult coordResult = (CoordResult) itemResult;
					try {
						// x and y arrive as Base64 text of decimal numbers, and a decode or parse
						// failure falls into the catch below and reports an error.
						Double convertedLongitude = Double.parseDouble(new String(
								Base64.decode(coordResult.x)));
						Double convertedLatitude = Double.parseDouble(new String(Base64
								.decode(coordResult.y)));
						// the service only converts towards Baidu; invert by mirroring around the input
						if (from == 0 && to == 4) {
							// Example: an input longitude of 116.40 and a service output of 116.41
							// give 2*116.40-116.41 = 116.39, which applies the same offset in the
							// opposite direction.
							convertedLongitude = longitude * 2 - convertedLongitude;
							convertedLatitude = latitude * 2 - convertedLatitude;
						}
						coordListener.onRecieved(false, convertedLongitude, convertedLatitude);

					} catch (Exception e) {
						coordListener.onRecieved(true, 0d, 0d);
					}
				} else {
					coordListener.onRecieved(true, 0d, 0d);
				}
			}

			@Override
			protected boolean onError(TaskResult result, Object tag) {
				coordListener.onRecieved(true, 0d, 0d);
				return false;
			}
		};
		task.setListener(listener);
		TaskRequest params = new TaskRequest();
		// %s formats each double with Double.toString, so a longitude of 116.4 becomes x=116.4;
		// longitude is always sent as x and latitude as y.
		params.put("url", String.format(
				"http://api.map.baidu.com/ag/coord/convert"
						+ "?from=%s&to=%s&x=%s&y=%s", from, to, longitude,
				latitude));

		task.execute(params);
	}

	static public class CoordResult {
		public int error;
		public String x;
		public String y;
	}

	public static interface ICoordListener {
		void onRecieved(boolean error, double longitude, double latitude);
	}
}
