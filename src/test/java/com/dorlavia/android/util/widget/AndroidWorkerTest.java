package com.dorlavia.android.util.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidWorkerTest {

	static class Worker extends AndroidWorker<Object, Object, String> {
		final IOException failure;
		final CountDownLatch ran = new CountDownLatch(1);
		Thread doneThread;
		Object result;

		Worker(IOException failure) {
			this.failure = failure;
		}

		@Override
		protected String doInBackground(Object... params) throws Exception {
			ran.countDown();
			if (failure != null) {
				throw failure;
			}
			return "result " + params[0];
		}

		@Override
		protected void done() {
			doneThread = Thread.currentThread();
			try {
				result = get();
			} catch (Exception e) {
				result = e;
			}
		}
	}

	private static void runToDone(Worker worker) throws Exception {
		worker.execute("x");
		worker.ran.await(5, TimeUnit.SECONDS);
		for (int i = 0; i < 500 && worker.doneThread == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void doneRunsOnTheMainThreadWithTheResult() throws Exception {
		Worker worker = new Worker(null);
		runToDone(worker);
		assertSame(Looper.getMainLooper().getThread(), worker.doneThread);
		assertEquals("result x", worker.result);
	}

	@Test
	public void getRethrowsTheBackgroundFailureWithItsCause() throws Exception {
		IOException failure = new IOException("no network");
		Worker worker = new Worker(failure);
		runToDone(worker);
		try {
			worker.get();
			fail();
		} catch (ExecutionException e) {
			assertSame(failure, e.getCause());
		}
		assertSame(Looper.getMainLooper().getThread(), worker.doneThread);
	}
}
