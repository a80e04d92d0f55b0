/*
 * Runs ServerRequest and the menu's update check against a local JDK HttpsServer. Each test starts
 * that server plus a small CONNECT proxy, then points the JVM's https proxy properties and the
 * default HttpsURLConnection socket factory at them; stopServer restores both. The proxy ignores
 * the host named in each CONNECT and pipes bytes to the local server, so the URL host only has to
 * match the certificate's names. answer records each request and replies with mAnswer and
 * miStatus, gzipping on request, while results return through the listener callbacks into a
 * one-slot queue that tests poll with a timeout.
 */
package com.valnevel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valnevel.setup.RushHourMenu;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

/* The update server is not part of the project: a local https server stands in for it, reached through a CONNECT tunnel set as the JVM's https proxy.
 * Conscrypt is left out: the JDK's https client can't start beside it. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest implements ServerResponseListener {

	/**
	 * Built once per class by makeCertificate and shared by both sides: the server takes its key,
	 * and the client's default socket factory trusts that same key.
	 */
	private static SSLContext smTLS;
	private HttpsServer mServer;
	private ServerSocket mProxy;
	/**
	 * The factory in place before the test, put back by stopServer so later tests in the same JVM
	 * get the usual one.
	 */
	private SSLSocketFactory mDefaultSocketFactory;
	/**
	 * Reply status and body for every request; tests set them first, and each test's new instance
	 * starts at 200 and an empty body.
	 */
	private int miStatus = 200;
	private String mAnswer = "";
	/**
	 * One entry per request as method, path and body, e.g. a GET to /request.php gives "GET
	 * /request.php " with an empty body; appended on the server's thread.
	 */
	private final List<String> mRequests = new ArrayList<String>();
	/**
	 * Capacity one: add throws if a result is still waiting, so each test polls once per request
	 * before making the next.
	 */
	private final BlockingQueue<Object> mResults = new ArrayBlockingQueue<Object>(1);
	private RushHourMenu mMenu;

	/* A certificate for the stand-in's hosts, made by the JDK's keytool, that the client trusts */
	@BeforeClass
	public static void makeCertificate() throws Exception {
		// A name that differs per run, so parallel runs don't share one store file.
		File store = new File(System.getProperty("java.io.tmpdir"), "rushhour-" + System.nanoTime() + ".p12");
		// Runs the keytool of the running JDK; the EC key's subject alternative names cover both
		// hosts the tests use, so hostname checks pass for either.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
				"-storepass", "changeit", "-alias", "server", "-keyalg", "EC", "-dname", "CN=updates.example",
				"-ext", "SAN=dns:updates.example,dns:game-server.example").inheritIO().start();
		// A non-zero exit means no store was written, so the test fails here instead of on load.
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, "changeit".toCharArray());
		}
		// The keys are now in memory, so the file is no longer needed.
		store.delete();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "changeit".toCharArray());
		// The same store feeds the trust managers, so the one self-signed certificate is both the
		// server's identity and the client's only trust anchor.
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		smTLS = SSLContext.getInstance("TLS");
		smTLS.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
	}

	@Before
	public void startServer() throws IOException {
		// Port 0 picks a free port; tunnel reads it back through getAddress.
		mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(smTLS));
		mServer.createContext("/", this::answer);
		mServer.start();
		// Another free port, published to the client through https.proxyPort below.
		mProxy = new ServerSocket(0);
		Thread proxy = new Thread(this::tunnel);
		// Daemon, so a blocked accept can't keep the JVM running; closing mProxy in stopServer
		// ends its loop.
		proxy.setDaemon(true);
		proxy.start();
		// Saved before the swap; connections opened after the swap use the test context and trust
		// its certificate.
		mDefaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(smTLS.getSocketFactory());
		// Connections read these properties when they open, so every request a test starts goes
		// through the tunnel.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(mProxy.getLocalPort()));
	}

	@After
	public void stopServer() throws IOException {
		// Undoes each global setting from startServer so later tests connect directly.
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		HttpsURLConnection.setDefaultSSLSocketFactory(mDefaultSocketFactory);
		// Closing the socket makes accept throw, ending the tunnel thread.
		mProxy.close();
		mServer.stop(0);
	}

	/* Answers each CONNECT and pipes the tunnel both ways to the local server, whatever host it names */
	private void tunnel() {
		try {
			while (true) {
				// Serves one CONNECT at a time: once both pipes run, the loop returns to accept
				// the next.
				Socket client = mProxy.accept();
				// Reads the request line and headers up to the blank line; the client sends
				// nothing more until the 200 reply, so the reader can't swallow tunnel bytes.
				BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
				while (!request.readLine().isEmpty());
				// After this reply the client starts TLS on the same socket, and the handshake
				// passes untouched to the local server.
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
				Socket server = new Socket("127.0.0.1", mServer.getAddress().getPort());
				// One thread per direction; the server's certificate is what the client checks,
				// since nothing here decrypts.
				pipe(client.getInputStream(), server.getOutputStream());
				pipe(server.getInputStream(), client.getOutputStream());
			}
		}
		catch (IOException e) {
			// the proxy closed
		}
	}

	/**
	 * Copies on a daemon thread until in ends, then closes out so the far side sees end of stream;
	 * a socket closing on either side just ends the copy.
	 */
	private static void pipe(InputStream in, OutputStream out) {
		Thread thread = new Thread(() -> {
			try {
				in.transferTo(out);
				out.close();
			}
			catch (IOException e) {
				// a side closed
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private void answer(HttpExchange exchange) throws IOException {
		// The whole body is read before replying; a GET has none, which is why its recorded entry
		// ends in a space.
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
		byte[] answer = mAnswer.getBytes("UTF-8");
		// Only a header exactly equal to gzip is honoured; a list of encodings gets the plain
		// body.
		if ("gzip".equals(exchange.getRequestHeaders().getFirst("Accept-Encoding"))) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(zipped);
			gzip.write(answer);
			// Closing writes the gzip trailer, so the bytes are complete before they are taken.
			gzip.close();
			answer = zipped.toByteArray();
			exchange.getResponseHeaders().add("Content-Encoding", "gzip");
		}
		// The length sent is the compressed one when zipped; a 404 still sends the body.
		exchange.sendResponseHeaders(miStatus, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	public void onResponse(int requestId, String response) {
		// Joins id and text so one string checks both, e.g. id 7 with {"ok":true} gives
		// 7:{"ok":true}.
		mResults.add(requestId + ":" + response);
	}

	public void onException(int requestId, Exception e) {
		// The exception itself is queued so tests can check its type.
		mResults.add(e);
	}

	@Test
	public void getAndPostReachOnResponseUnzipped() throws Exception {
		mAnswer = "{\"ok\":true}";
		new ServerRequest(this).sendGetRequest("https://game-server.example/request.php", true, 7);
		// poll returns null after ten seconds without a result, which fails the equality.
		assertEquals("7:{\"ok\":true}", mResults.poll(10, TimeUnit.SECONDS));

		// The POST body is form-encoded: the space in Rush Hour becomes +, giving
		// name=Rush+Hour&score=3000.
		List<NameValuePair> pairs = Arrays.<NameValuePair>asList(new BasicNameValuePair("name", "Rush Hour"), new BasicNameValuePair("score", "3000"));
		new ServerRequest(this).sendPostRequest("https://game-server.example/request.php", pairs, true, 8);
		assertEquals("8:{\"ok\":true}", mResults.poll(10, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("GET /request.php ", "POST /request.php name=Rush+Hour&score=3000"), mRequests);
	}

	@Test
	public void errorStatusReachesOnException() throws Exception {
		miStatus = 404;
		new ServerRequest(this).sendGetRequest("https://game-server.example/request.php", false, 1);
		// A 404 reaches onException as an IOException rather than onResponse.
		assertTrue(mResults.poll(10, TimeUnit.SECONDS) instanceof IOException);
	}

	/* Starts the menu, lets its update request finish and hands on the answer; returns the dialog shown, if any. */
	private AlertDialog startMenu(String answer, int iStoredCode) throws Exception {
		mAnswer = answer;
		Context context = RuntimeEnvironment.getApplication();
		// The stored code is what the answer's update_code is compared with: stored 2 against 3
		// shows a dialog, stored 3 against 3 shows none.
		context.getSharedPreferences("RushHour", 0).edit().putInt("UpdateCode", iStoredCode).commit();
		// setup runs the menu through resume, which sends its update request on a ServerRequest
		// thread.
		mMenu = Robolectric.buildActivity(RushHourMenu.class).setup().get();
		// Finds that thread by its nested class name and joins it, so the answer has been handled
		// before the looper runs.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().equals(ServerRequest.class.getName() + "$ServerThread"))
				thread.join(10000);
		// Runs pending main-looper work, so any dialog the answer leads to now exists.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one request per menu start.
		assertEquals(1, mRequests.size());
		// Null when nothing was shown, which storedCodeShowsNothing relies on.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newUpdateCodeShowsDialogAndOkOpensUpdateUrl() throws Exception {
		AlertDialog dialog = startMenu("{\"response_code\":500,\"update_code\":3,\"update_url\":\"http://updates.example/get\"}", 2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity takes the intent off the shadow's queue, so each intent is read
		// once.
		Intent browser = shadowOf(mMenu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://updates.example/get", browser.getDataString());
		// Accepting stores the new code, so the same answer shows nothing at the next start.
		assertEquals(3, mMenu.getSharedPreferences("RushHour", 0).getInt("UpdateCode", 0));
	}

	@Test
	public void versionPastNeglectCodeOpensAlternateUrl() throws Exception {
		// Same update code as above plus update_neglect_version_code 1 and an alternate URL; with
		// these, OK opens the alternate URL instead of update_url.
		AlertDialog dialog = startMenu("{\"response_code\":500,\"update_code\":3,\"update_url\":\"http://updates.example/get\","
				+ "\"update_neglect_version_code\":1,\"update_alternate_url\":\"http://updates.example/other\"}", 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://updates.example/other", shadowOf(mMenu).getNextStartedActivity().getDataString());
	}

	@Test
	public void storedCodeShowsNothing() throws Exception {
		// Stored code equals update_code 3: no dialog at all.
		assertNull(startMenu("{\"response_code\":500,\"update_code\":3,\"update_url\":\"http://updates.example/get\"}", 3));
	}
}
