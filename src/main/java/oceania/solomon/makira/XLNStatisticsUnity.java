/*
 * Static entry point passing an event and its JSON context to the shared statistics instance.
 */
package oceania.solomon.makira;

public class XLNStatisticsUnity {

	public static void sendEvent(String event, String context) {
		XLNStatistics.sharedInstance().sendEvent(event, context);
	}
}
