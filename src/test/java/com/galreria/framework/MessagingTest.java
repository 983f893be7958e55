/*
 * Checks the framework's two dispatch paths. MessageCenter routes an integer code to the
 * controller that registered it, and EventBus delivers an EventMessage to listeners of its type.
 * In both paths the send-style calls are expected to run the handler before they return. The
 * post-style calls run only once the main looper is idled.
 */
package com.galreria.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

	/**
	 * Registers a single code in its constructor and records each delivered message. For the
	 * result path it returns a string built from the code, such as "result 9001".
	 */
	static class Controller extends BaseController {
		final ArrayList<String> received = new ArrayList<String>();

		Controller(int code) {
			addMessageCode(code);
		}

		@Override
		public void handleMessage(Message msg) {
			received.add("message " + msg.what);
		}

		@Override
		public Object handleMessageForResult(Message msg) {
			return "result " + msg.what;
		}
	}

	@Test
	public void codeReachesTheControllerThatRegisteredIt() {
		Controller first = new Controller(9001);
		Controller second = new Controller(9002);
		MessageCenter center = MessageCenter.getInstance();
		center.sendMessage(9001);
		// No controller registered 9003, so this send reaches no one, and asking for a result for
		// 9003 is expected to return null.
		center.sendEmptyMessage(9003);
		center.postMessage(9002);
		assertEquals(Arrays.asList("message 9001"), first.received);
		// At this point postMessage has queued 9002 but not delivered it. Idling the main looper
		// below delivers it.
		assertEquals(new ArrayList<String>(), second.received);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("message 9002"), second.received);
		assertEquals("result 9001", center.sendMessageForResult(9001));
		assertNull(center.sendMessageForResult(9003));
	}

	@Test
	public void eventsReachTheirTypeUntilUnregistered() {
		final ArrayList<Integer> received = new ArrayList<Integer>();
		MessageListener listener = new MessageListener() {
			@Override
			public void onEvent(EventMessage message) {
				received.add(message.type);
			}
		};
		EventBus bus = EventBus.getInstance();
		bus.register(listener, 9101);
		bus.send(EventMessage.obtain(9101));
		bus.send(EventMessage.obtain(9102));
		bus.post(EventMessage.obtain(9101));
		assertEquals(Arrays.asList(9101), received);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(9101, 9101), received);
		// Once the listener is unregistered, sending the same type again leaves the count at 2.
		bus.unregister(listener, 9101);
		bus.send(EventMessage.obtain(9101));
		assertEquals(2, received.size());
	}
}
