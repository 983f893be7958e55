/*
 * Tests StartupTask's chain of steps through the messages they send. A Recorder registered for the
 * codes collects them in arrival order, and the main looper is advanced by hand to reach delayed
 * ones. The whole chain is run once to show it stops at the security check. For the later steps,
 * the chain is walked through Task.Step's private next field by reflection, so those steps run
 * without the check. The wait step ends on READY from EventBus, whether it comes before or after
 * the step runs, and otherwise on EVENT_TIMEOUT.
 */
package com.galreria.photoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.galreria.framework.BaseController;
import com.galreria.framework.EventBus;
import com.galreria.framework.EventMessage;
import com.galreria.framework.SecurityGuard;
import com.galreria.framework.Task;
import com.galreria.framework.adapter.EventTypes;
import com.galreria.framework.adapter.MessageCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartupTaskTest {

	/**
	 * Records the codes it registered as they arrive.
	 */
	static class Recorder extends BaseController {
		/**
		 * Codes in arrival order; compared as whole lists, so both order and absence count.
		 */
		final ArrayList<Integer> received = new ArrayList<Integer>();

		Recorder(int... codes) {
			for (int code : codes) {
				addMessageCode(code);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			received.add(msg.what);
		}
	}

	@Test
	public void chainStopsAtTheFailedSecurityCheck() {
		// Registered for every code the chain sends, so anything arriving after the failed check
		// would show up.
		Recorder recorder = new Recorder(MessageCodes.SECURITY_FAILED, MessageCodes.MESSAGE, MessageCodes.REPORT,
				MessageCodes.EVENT_TIMEOUT);
		new StartupTask().start();
		// Five seconds is past the 4 s wait, so a timeout would have arrived had the chain gone
		// on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(SecurityGuard.getInstance().isPassed());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.security_check_failed),
				ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(MessageCodes.SECURITY_FAILED), recorder.received);
	}

	/**
	 * The steps behind the check, run directly: the message is posted, the report sent at once,
	 * and the ready wait ends in EVENT_TIMEOUT after 4 s.
	 */
	@Test
	public void laterStepsRunBehindTheCheck() throws Exception {
		Recorder recorder = new Recorder(MessageCodes.MESSAGE, MessageCodes.REPORT, MessageCodes.EVENT_TIMEOUT);
		// Runs the step after the check; REPORT is delivered during execute, before any looper
		// time passes.
		stepAfterCheck().execute();
		assertEquals(Arrays.asList(MessageCodes.REPORT), recorder.received);
		// At 3900 ms MESSAGE has arrived but the 4 s timeout has not; 200 ms more passes 4000 and
		// EVENT_TIMEOUT follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertEquals(Arrays.asList(MessageCodes.REPORT, MessageCodes.MESSAGE), recorder.received);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(Arrays.asList(MessageCodes.REPORT, MessageCodes.MESSAGE, MessageCodes.EVENT_TIMEOUT),
				recorder.received);
	}

	@Test
	public void readyBeforeTheTimeoutEndsTheWait() throws Exception {
		Recorder recorder = new Recorder(MessageCodes.EVENT_TIMEOUT);
		stepAfterCheck().execute();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// READY at 1 s falls inside the 4 s wait, so no timeout is delivered even 10 s later.
		EventBus.getInstance().send(EventMessage.obtain(EventTypes.READY));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(new ArrayList<Integer>(), recorder.received);
	}

	/**
	 * READY that arrives once the chain is built, before the wait step runs, still ends the wait.
	 */
	@Test
	public void readyBeforeTheWaitStepRunsEndsTheWait() throws Exception {
		Recorder recorder = new Recorder(MessageCodes.EVENT_TIMEOUT);
		// Two links past the step after the check is the wait step; READY is sent before it
		// executes.
		Task.Step wait = next(next(stepAfterCheck()));
		EventBus.getInstance().send(EventMessage.obtain(EventTypes.READY));
		wait.execute();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(new ArrayList<Integer>(), recorder.received);
	}

	private static Task.Step stepAfterCheck() throws Exception {
		// Skips the first step, the security check, by taking its next link.
		return next(new StartupTask().firstStep());
	}

	private static Task.Step next(Task.Step step) throws Exception {
		// next is private in Task.Step, so it is read by reflection; for the last step it is null.
		Field next = Task.Step.class.getDeclaredField("next");
		next.setAccessible(true);
		return (Task.Step) next.get(step);
	}
}
