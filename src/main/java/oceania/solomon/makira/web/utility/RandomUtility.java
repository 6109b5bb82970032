/*
 * Shares one java.util.Random, seeded from the current time, across static helpers that scale its
 * output into a requested range that includes min and excludes max.
 */
package oceania.solomon.makira.web.utility;

import java.util.Random;

public class RandomUtility {
	
	private static Random random = new Random(System.currentTimeMillis());

	/**
	 * Generate random bytes
	 */
	public static byte[] nextBytes(int count) {
		byte[] randoms = new byte[count];
		random.nextBytes(randoms);
		return randoms;
	}

	/**
	 * Generate random boolean
	 */
	public static boolean nextBoolean() {
		return random.nextBoolean();
	}

	/**
	 * Generate random integer
	 */
	public static int nextInt(int min, int max) {
		// random.nextInt throws IllegalArgumentException unless max is greater than min; min 5 and
		// max 8 gives 5, 6 or 7.
		return min + random.nextInt(max - min);
	}

	/**
	 * Generate random long
	 */
	public static long nextLong(long min, long max) {
		return min + (long) (random.nextDouble() * (max - min));
	}

	/**
	 * Generate random double
	 */
	public static double nextDouble(double min, double max) {
		return min + random.nextDouble() * (max - min);
	}

	/**
	 * Generate random float
	 */
	public static double nextFloat(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}
}
