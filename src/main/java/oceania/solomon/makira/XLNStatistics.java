package oceania.solomon.makira;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Hands statistics events to one XLNStatisticsTask, which it creates and starts with the first
 * event. When the registered activity stops, the task is finished off the main thread (it posts,
 * or keeps in its file, what is still unsent) and the next event starts a new task, which posts
 * the kept events.
 */
public class XLNStatistics implements Application.ActivityLifecycleCallbacks {

	private volatile static XLNStatistics instance;

	private XLNStatisticsTask task;

	public static XLNStatistics sharedInstance() {
		if (null == instance) {
			synchronized (XLNStatistics.class) {
				if (null == instance) {
					instance = new XLNStatistics();
				}
			}
		}
		return instance;
	}

	/**
	 * Synchronized with onActivityStopped, so a task is never created and handed off for finishing
	 * at the same time.
	 */
	public synchronized void sendEvent(String event, String context) {
		if (task == null) {
			task = new XLNStatisticsTask();
			task.start();
			// Registered only when a task is created, so the callbacks are registered once per
			// task. XLNUnityAndroidLib must already have an activity.
			XLNUnityAndroidLib.getActivity().getApplication().registerActivityLifecycleCallbacks(this);
		}
		task.sendEvent(event, context);
	}

	@Override
	public synchronized void onActivityStopped(Activity activity) {
		// Only a stop of the registered activity ends the task. Other activities leave it running.
		if (task != null && activity == XLNUnityAndroidLib.getActivity()) {
			// Unregistered here so that the next sendEvent can register again without a double
			// registration.
			activity.getApplication().unregisterActivityLifecycleCallbacks(this);
			final XLNStatisticsTask finishing = task;
			// The field is cleared under the lock, so the next event builds a new task while this
			// one finishes on its own thread.
			task = null;
			new Thread(new Runnable() {
				@Override
				public void run() {
					finishing.finish();
				}
			}).start();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
