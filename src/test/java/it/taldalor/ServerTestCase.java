package it.taldalor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.CollectionDetail;
import it.taldalor.solladex.models.objects.Book;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubs.kaboto.KabotoServer;

/**
 * Base of the tests that run the app against the content server of stubs/: the server starts on
 * a free port of 127.0.0.1 and Params points at it.
 */
public abstract class ServerTestCase {

	protected KabotoServer server;

	@Before
	public void startServer() throws Exception {
		// the settings stay in a static instance, which would outlive each test's fresh install
		Field settings = SettingsHandler.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		server = KabotoServer.start(0);
		Params.setServer(server.getUrl());
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// LocalBroadcastManager keeps the first test's application as a static: each test gets
		// its own, as each start of the app does.
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Runs the main looper, its clock following real time, until the condition holds: the app's
	 * worker threads post their results there. Fails after 20 s.
	 */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the activity starts another one */
	public static Intent nextStarted(Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The collection page's data, as CollectionDetailFragment loads it */
	public static CollectionDetail collection(String id) {
		Context context = RuntimeEnvironment.getApplication();
		return CallHandler.call(context, Params.URL_KABOTO, KabotoHandler.getParamsCollectionDetail(context, id), CollectionDetail.class);
	}

	public static Book book(CollectionDetail collectionDetail, String id) {
		for (Book book : collectionDetail.getBooks())
			if (book.getId().equals(id))
				return book;
		throw new AssertionError("no book " + id);
	}
}
