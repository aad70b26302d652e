/*
 * Runs under Robolectric, so the manifest's application has already started its services before
 * each test begins. One test queues six HTTP requests against a loopback server and checks that
 * the answers come back in queue order on one background thread. Another floods a standalone
 * HttpWebSystem's queue with messages. A third checks that the crash handler logs an exception and
 * then passes it to the previously installed handler, and the last checks the device detail line
 * and the stability of the device id.
 */
package com.midenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.midenor.game.GameApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app's services as the manifest's application starts them. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

	/** 3-byte characters, so 1024-byte reads end inside one. */
	private static final String TEXT = "\u20ac".repeat(700);

	@Test
	public void httpRequestsRunInOrderOnTheHttpThread() throws Exception {
		// Port 0 lets the system pick a free loopback port, which is read back when the base URL
		// is built.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The path "/text" answers with TEXT, a POST echoes its request body, and any other
			// request echoes its path, so every expected body below follows from this choice.
			byte[] body = exchange.getRequestURI().getPath().equals("/text") ? TEXT.getBytes(StandardCharsets.UTF_8)
					: exchange.getRequestMethod().equals("POST")
					? exchange.getRequestBody().readAllBytes()
					: exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
			// Only "/missing" gets 404, and the exact body length is sent so that the client reads
			// to the end of the body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		int closedPort;
		// Binding a socket and closing it at once leaves a port that nothing listens on, so the
		// last request gets no response and its callback sees -1.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		List<Thread> threads = new ArrayList<Thread>();
		// The callback records which thread runs it, so the test can check afterwards that every
		// answer came from the same thread and not from the test thread.
		IHttpCallBack callBack = (status, body) -> {
			threads.add(Thread.currentThread());
			answers.add(status + " " + body);
		};
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("a", "1");
			params.put("b", "x y");
			// The six requests are queued back to back without waiting, so the order of the polls
			// below checks that they are answered in queue order.
			AppCommon.getInatance().getRequest(base + "/hello", callBack);
			AppCommon.getInatance().postRequest(base + "/form", params, callBack);
			AppCommon.getInatance().getRequest(base + "/text", callBack);
			AppCommon.getInatance().postRequest(base + "/text", params, callBack);
			AppCommon.getInatance().getRequest(base + "/missing", callBack);
			AppCommon.getInatance().getRequest("http://127.0.0.1:" + closedPort + "/", callBack);

			assertEquals("200 /hello", answers.poll(10, TimeUnit.SECONDS));
			// The form body is written as key=value pairs, each followed by '&', with the space in
			// "x y" encoded as '+'.
			assertEquals("200 a=1&b=x+y&", answers.poll(10, TimeUnit.SECONDS));
			// TEXT takes 2100 UTF-8 bytes, and 1024 is 3×341+1, so the first 1024-byte read ends
			// one byte into a character; a whole TEXT here shows that the bytes are joined before
			// decoding.
			assertEquals("200 " + TEXT, answers.poll(10, TimeUnit.SECONDS));
			assertEquals("200 " + TEXT, answers.poll(10, TimeUnit.SECONDS));
			assertTrue(answers.poll(10, TimeUnit.SECONDS).startsWith("404 "));
			assertTrue(answers.poll(10, TimeUnit.SECONDS).startsWith("-1 "));
			assertNotEquals(Thread.currentThread(), threads.get(0));
			// All six answers come from a single thread.
			assertEquals(1, threads.stream().distinct().count());
		} finally {
			// The server is stopped in finally, so it releases its port even when an assertion
			// fails.
			server.stop(0);
		}
	}

	@Test
	public void queuingNeverFailsWhileTheHttpThreadTakesTheQueue() {
		HttpWebSystem system = new HttpWebSystem();
		system.start();
		try {
			// Each message is empty; the test passes as long as no sendMessage call throws while
			// the HTTP thread is taking from the queue.
			for (int i = 0; i < 20000; i++) {
				system.sendMessage(new HttpMessage());
			}
		} finally {
			// Stopping in finally ends the thread even if sending throws.
			system.stop();
		}
	}

	@Test
	public void crashesAreLoggedThenHandedOn() throws Exception {
		assertSame(CrashHandlerSystem.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// The recording handler has to be the default before onCreate runs, because onCreate
		// stores the current default as the handler it hands on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		try {
			CrashHandlerSystem.getInstance().onCreate(RuntimeEnvironment.getApplication());
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crashing.start();
			// Joining ensures that both the logging and the hand-on have finished before anything
			// is asserted.
			crashing.join();
		} finally {
			// This restores the handler the application installed, so later tests in the same
			// process start as they would after launch.
			Thread.setDefaultUncaughtExceptionHandler(CrashHandlerSystem.getInstance());
		}
		assertEquals("boom", handedOn.get(0).getMessage());
		// The logged message contains the stack trace, which mentions this class because the
		// exception was thrown from its lambda.
		assertTrue(ShadowLog.getLogsForTag("APP_LOGGER").stream().anyMatch(
				item -> item.msg.startsWith("Android Log: EXCEPTION | boom") && item.msg.contains("AppServicesTest")));
	}

	@Test
	public void deviceInfoIsReadAtStartAndTheIdIsStable() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
		AppCommon common = AppCommon.getInatance();
		String detail = common.getDeviceDetail();
		// The detail is one line of KEY:value fields ending in a space; DISPLAY may contain
		// spaces, and DISPLAY MERTIC is width X height.
		assertTrue(detail, detail.matches("VERSION:\\S+ MODEL:\\S+ PRODUCT:\\S+ DISPLAY:.* DISPLAY MERTIC:\\d+X\\d+ "));
		String id = common.getDevivceID();
		// Round-tripping through UUID shows that the id is a canonical lowercase UUID string.
		assertEquals(id, UUID.fromString(id).toString());

		// A second onCreate must keep the same id rather than make a new one.
		common.onCreate(RuntimeEnvironment.getApplication());
		assertEquals(id, common.getDevivceID());
	}
}
