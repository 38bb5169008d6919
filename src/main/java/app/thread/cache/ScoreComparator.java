/*
 * Orders scored threads by descending score, then by descending thread id; a TreeSet using it
 * keeps just one of any entries equal on both.
 */
package app.thread.cache;

import java.util.Comparator;

class ScoreComparator implements Comparator {
	ScoreComparator(ThreadCache cache) {
	}

	@Override
	public int compare(Object first, Object second) {
		ThreadCache.ScoredThread left = (ThreadCache.ScoredThread) first;
		ThreadCache.ScoredThread right = (ThreadCache.ScoredThread) second;
		int result = right.score - left.score;
		if (result == 0) {
			result = (int) (right.thread.threadId - left.thread.threadId);
		}
		return result;
	}
}
