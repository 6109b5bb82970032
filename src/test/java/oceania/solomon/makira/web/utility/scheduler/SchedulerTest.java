/*
 * Tests the single-thread, multiple-thread and grouped schedulers with Counting tasks that record
 * each run. A task's run returns whether it should run again, so the tests check that a false
 * return ends it and drops its key, that a thrown exception does not stop the scheduler, that
 * replacing a key keeps one entry, and that removing a group leaves other groups running. Runs are
 * observed through latches and thread-name queues with timeouts, so a hung scheduler fails an
 * assertion instead of blocking the test.
 */
package oceania.solomon.makira.web.utility.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The schedulers. */
public class SchedulerTest {

    /** Runs until it has run {@code times} times, counting down once a run. */
    static final class Counting implements Schedulable {
        /**
         * Total runs so far; its incremented value decides whether run asks to be scheduled again.
         */
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch latch;
        final int times;
        /**
         * The thread name of each run, so a test can wait for the next run by polling and compare
         * which threads ran tasks.
         */
        final BlockingQueue<String> threads = new LinkedBlockingQueue<>();

        Counting(int times) {
            this.times = times;
            this.latch = new CountDownLatch(times);
        }

        @Override
        public int interval() {
            return 100;
        }

        @Override
        public boolean run() {
            threads.add(Thread.currentThread().getName());
            latch.countDown();
            // With times 3 the runs return true, true, false, so the task asks to stop after its
            // third run.
            return runs.incrementAndGet() < times;
        }
    }

    @Test
    public void singleThreadSchedulerRunsATaskUntilItAsksToStop() throws Exception {
        SingleThreadScheduler<String, Counting> scheduler = new SingleThreadScheduler<>(5);
        Counting task = new Counting(3);
        scheduler.put("deal", task);
        assertTrue(task.latch.await(5, TimeUnit.SECONDS));
        // The key may still be present just after the latch opens, so this polls up to 100 times,
        // 10 ms apart, for it to go.
        for (int i = 0; i < 100 && scheduler.contains("deal"); i++) {
            Thread.sleep(10);
        }
        assertFalse(scheduler.contains("deal"));
        // The extra wait gives a fourth run the chance to happen; the count must stay at 3.
        Thread.sleep(100);
        assertEquals(3, task.runs.get());
    }

    /** Threads now inside a SingleThreadScheduler's loop. */
    private static int workers() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // A thread counts once if any frame of its stack is SingleThreadScheduler.run, so
                // this measures scheduler loop threads across the whole JVM.
                if (frame.getClassName().equals(SingleThreadScheduler.class.getName()) && frame.getMethodName().equals("run")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    @Test
    public void singleThreadSchedulerKeepsOneThreadWhenItsOnlyKeyIsReplaced() throws Exception {
        int before = workers();
        SingleThreadScheduler<String, Counting> scheduler = new SingleThreadScheduler<>(5);
        for (int i = 0; i < 4; i++) {
            Counting task = new Counting(1000);
            scheduler.put("deal", task);
            // Waiting for each new task's first run makes every replacement happen while the
            // scheduler's thread is active.
            assertNotNull(task.threads.poll(5, TimeUnit.SECONDS));
        }
        int after = workers();
        scheduler.removeAll();
        // Counting before and after allows for threads left by other tests; four replacements of
        // one key may add at most one.
        assertTrue("workers " + before + " -> " + after, after <= before + 1);
    }

    @Test
    public void singleThreadSchedulerGoesOnAfterATaskThrows() throws Exception {
        SingleThreadScheduler<String, Schedulable> scheduler = new SingleThreadScheduler<>(5);
        CountDownLatch thrown = new CountDownLatch(1);
        scheduler.put("broken", new Schedulable() {
            @Override
            public int interval() {
                return 0;
            }

            @Override
            public boolean run() {
                thrown.countDown();
                throw new IllegalStateException("a broken task");
            }
        });
        assertTrue(thrown.await(5, TimeUnit.SECONDS));
        Counting task = new Counting(1);
        scheduler.put("deal", task);
        // The second task still runs after the first threw, so an exception from one task does not
        // end the scheduler's loop.
        assertTrue(task.latch.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void multipleThreadSchedulerSpreadsTasksOverItsThreads() throws Exception {
        MultipleThreadScheduler<String, Counting> scheduler = new MultipleThreadScheduler<>(5, 2);
        Counting first = new Counting(1);
        Counting second = new Counting(1);
        scheduler.put("first", first);
        scheduler.put("second", second);
        assertEquals(2, scheduler.count());
        String firstThread = first.threads.poll(5, TimeUnit.SECONDS);
        String secondThread = second.threads.poll(5, TimeUnit.SECONDS);
        // Two tasks on this scheduler run on differently named threads.
        assertNotEquals(firstThread, secondThread);
    }

    @Test
    public void multipleThreadSchedulerKeepsAReplacedKeyOnce() {
        MultipleThreadScheduler<String, Counting> scheduler = new MultipleThreadScheduler<>(5, 2);
        scheduler.put("deal", new Counting(1000));
        scheduler.put("deal", new Counting(1000));
        // Putting the same key twice leaves one entry in the count.
        assertEquals(1, scheduler.count());
        scheduler.remove("deal");
        assertFalse(scheduler.contains("deal"));
    }

    @Test
    public void groupedSchedulerRemovesAWholeGroup() throws Exception {
        GroupedScheduler<String, String, Counting> scheduler = new GroupedScheduler<>(5);
        Counting tableOne = new Counting(1000);
        Counting tableTwo = new Counting(1000);
        scheduler.put("table 1", "timer", tableOne);
        scheduler.put("table 2", "timer", tableTwo);
        assertEquals(tableOne, scheduler.get("table 1", "timer"));
        assertEquals(2, scheduler.count());

        scheduler.removeGroup("table 1");
        assertFalse(scheduler.contains("table 1", "timer"));
        assertTrue(scheduler.contains("table 2", "timer"));
        // Clearing old records and then waiting for a new one proves table 2 is still being run
        // after table 1's group was removed.
        tableTwo.threads.clear();
        assertNotNull(tableTwo.threads.poll(5, TimeUnit.SECONDS));
        scheduler.removeAll();
        assertEquals(0, scheduler.count());
    }
}
