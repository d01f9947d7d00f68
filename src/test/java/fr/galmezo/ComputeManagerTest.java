/*
 * Robolectric tests of ComputeManager. The first test checks that registered handlers are told BAD
 * when there is no fix, and that handler indices stay stable when another handler is removed. The
 * second checks that stopping and restarting within a second leaves a single compute thread.
 * Handlers added by a test are cleared after it.
 */
package fr.galmezo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J12: the compute manager that the recording service starts, with its handlers and its thread.
 */
public class ComputeManagerTest extends GecoTestBase {

    private final ComputeManager manager = ComputeManager.getInstance(RuntimeEnvironment.getApplication());
    private final List<String> heard = new ArrayList<>();

    @After
    public void clearHandlers() {
        manager.clearHandler();
    }

    /** Without a fix the handlers hear BAD; a handler keeps its index when another is removed. */
    @Test
    public void handlersHearNoFixAndKeepTheirIndex() {
        int first = manager.addHandler(recorder("first"));
        int second = manager.addHandler(recorder("second"));
        manager.removeHandler(first);
        // With the first handler removed, only the second hears the result; it is BAD because no
        // fix is known.
        compute();
        assertEquals(Arrays.asList("second " + ComputeManager.BAD), heard);

        manager.removeHandler(second);
        // No handler remains, so nothing new is heard and the list keeps its one entry.
        compute();
        assertEquals(1, heard.size());
    }

    @Test
    public void restartWithinASecondLeavesOneComputeThread() throws Exception {
        manager.start();
        Thread.sleep(200); // the thread pauses a second between two passes
        manager.stop();
        manager.start();
        // Waits past the one-second pause, so the thread of the first start, stopped during its
        // pause, has had time to end.
        Thread.sleep(1500);
        List<Thread> threads = computeThreads();
        manager.stop();
        assertEquals(1, threads.size());
        for (Thread t : threads) {
            // Waits for the thread to end so it does not outlive the test.
            t.join(3000);
        }
    }

    private void compute() {
        manager.compute(false);
        // Runs the messages posted to the main looper so that the handlers have heard them before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Handler recorder(final String name) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard.add(name + " " + msg.what);
            }
        };
    }

    private static List<Thread> computeThreads() {
        List<Thread> threads = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Finds the thread by its class name among all live threads.
            if (t.isAlive() && t.getClass().getName().endsWith("ComputeSEEThread")) {
                threads.add(t);
            }
        }
        return threads;
    }
}
