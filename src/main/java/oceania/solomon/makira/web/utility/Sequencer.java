/*
 * Hands out ints cyclically from minimum up to maximum minus one, under a lock so that concurrent
 * callers get distinct values within one cycle.
 */
package oceania.solomon.makira.web.utility;

public class Sequencer {
	private int minimum = Integer.MIN_VALUE;
	private int maximum = Integer.MAX_VALUE;
	private int index = 0;

	/**
	 * constructor
	 */
	public Sequencer(int minimum, int maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
		this.index = this.minimum;
	}

	/**
	 * constructor
	 */
	public Sequencer() {
		this(0, Integer.MAX_VALUE);
	}

	/**
	 * return the next valid value in the sequencer
	 */
	public synchronized int next() {
		// maximum itself is never returned: Sequencer(0, 3) yields 0, 1, 2, 0.
		if (this.index >= this.maximum) {
			this.index = minimum;
		}
		int value = this.index;
		this.index++;
		return value;
	}
}
