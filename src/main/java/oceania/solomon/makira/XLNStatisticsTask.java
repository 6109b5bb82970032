/*
 * Queues analytics events as a JSON array and posts the batch over HTTP on a timer. sendEvent
 * appends to the buffer; start restores a batch saved in a file and schedules run every interval
 * milliseconds, starting at once, and run calls flush while running is set. flush posts the whole
 * buffer and clears it only on success, so a failed batch is retried on the next tick. stop
 * flushes once more and saves anything unsent to the file for the next start; finish calls stop,
 * then cancels the timer and this task. The buffer is shared by caller threads and the timer
 * thread, so every method that touches it is synchronized.
 */
package oceania.solomon.makira;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class XLNStatisticsTask extends TimerTask {
	/**
	 * Used only when the system property xln.statistics.url is not set.
	 */
	private static final String STATISTICS_URL = "http://203.0.113.32:9000/data";

	private Timer timer = new Timer();
	private boolean running = false;
	private int interval = 5000;

	/**
	 * Stays null until the first event and goes back to null after a successful post.
	 */
	private JSONArray buffer = null;
	private String filePath = "";

	XLNStatisticsTask() {
		this.filePath = XLNUtil.getWritablePath(XLNUnityAndroidLib.getActivity()) + "/XLNStatistice";
	}

	/**
	 * Synchronized like flush, so an event is never added while the timer posts or clears the
	 * batch; an unparsable or empty context is dropped and the event is kept with a null json.
	 */
	public synchronized void sendEvent(String event, String context) {
		XLNLogger.i("xlnstatistics", "准备报告事件: " + event + ", context: " + context);
		JSONObject json = null;
		if (context != null && context.length() > 0) {
			try {
				json = new JSONObject(context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		XLNStatisticsData edata = new XLNStatisticsData(event, json);
		if (buffer == null)
			buffer = new JSONArray();

		buffer.put(edata.toJsonObj());
		XLNLogger.i("xlnstatistics", "目前buffer: " + buffer.toString());
	}

	synchronized void start() {
		if (!this.running) {
			String str = XLNUtil.getStringWithFilePath(filePath);
			// The file is emptied right after reading, so a saved batch is restored only once; if
			// its text is not valid JSON, that batch is lost and the buffer is left as it was.
			XLNUtil.saveStringWithFilePath(filePath, "");
			try {
				if (str.length() > 0) {
					XLNLogger.i("xlnstatistics", "读取出待报事件: " + str);
					// Events queued by sendEvent before start follow the saved batch.
					JSONArray saved = new JSONArray(str);
					for (int i = 0; buffer != null && i < buffer.length(); i++)
						saved.put(buffer.get(i));
					buffer = saved;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			this.running = true;
			timer.schedule(this, 0, interval);
		}
	}

	boolean finish() {
		stop();

		this.timer.cancel();
		this.cancel();
		return true;
	}

	@Override
	public void run() {
		if (this.running) {
			flush();
		}
	}

	/**
	 * Returns true when there is nothing to send or the post succeeded; on false the buffer is
	 * kept whole, so stop can save it.
	 */
	private synchronized boolean flush() {
		if (buffer == null || buffer.length() == 0)
			return true;

		boolean success = postData(buffer.toString());

		if (success) {
			buffer = null;
		}
		else
			return false;
		return true;
	}

	/**
	 * Succeeds only on HTTP 200 with a JSON reply whose code is zero or more, so code 0 succeeds
	 * and -1 fails; any exception, such as a non-JSON body or a missing code, counts as failure.
	 */
	private boolean postData(String data) {
		boolean isSucceed = false;
		try {
			XLNLogger.i("xlnstatistics", "开始报事件: " + data);
			URL url = new URL(System.getProperty("xln.statistics.url", STATISTICS_URL));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			byte[] body = data.getBytes();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("Content-Length", String.valueOf(body.length));
			conn.setDoInput(true);
			conn.setDoOutput(true);
			OutputStream outStream = conn.getOutputStream();
			outStream.write(body);
			outStream.close();

			int responseCode = conn.getResponseCode();
			if (responseCode == 200) {
				byte[] array = XLNUtil.readInputStream(conn.getInputStream());
				String response = new String(array);
				JSONObject json = new JSONObject(response);
				int code = json.getInt("code");
				if (code >= 0) {
					isSucceed = true;
				}
				else {
					XLNLogger.i("xlnstatistics", "报事件code返回值异常: code: " + code);
				}
			}
			else {
				XLNLogger.i("xlnstatistics", "报事件response code: " + responseCode);
			}
			conn.disconnect();

		} catch (Exception e) {
			XLNLogger.i("xlnstatistics", "报事件联网异常！");
			e.printStackTrace();
		}

		if (isSucceed) {
			XLNLogger.i("xlnstatistics", "报事件成功！");
			return true;
		}

		return false;
	}

	synchronized void stop() {
		if (!flush()) {
			if (buffer != null && buffer.length() != 0) {
				XLNLogger.i("xlnstatistics", "存储待报事件: " + buffer.toString());
				XLNUtil.saveStringWithFilePath(filePath, buffer.toString());
			}
		}

		if (this.running) {
			this.running = false;
		}
	}

}
