package com.dorlavia.android.util.widget;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs doInBackground on a worker thread, then done() on the main thread, where get() gives the
 * result or the failure. Unlike AsyncTask, doInBackground may throw, and execute may be called again
 * on the same instance: each call starts a new run, and get() answers for the latest.
 */
public abstract class AndroidWorker<Params, Progress, Result> {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private volatile FutureTask<Result> task;

	protected abstract Result doInBackground(Params... params) throws Exception;

	/**
	 * Runs on the main thread once doInBackground has returned or thrown.
	 */
	protected void done() {
	}

	/**
	 * Runs on the main thread for each publishProgress call.
	 */
	protected void onProgressUpdate(Progress... values) {
	}

	public final void execute(final Params... params) {
		FutureTask<Result> run = new FutureTask<Result>(new Callable<Result>() {
			public Result call() throws Exception {
				return doInBackground(params);
			}
		}) {
			@Override
			protected void done() {
				final FutureTask<Result> self = this;
				MAIN.post(new Runnable() {
					public void run() {
						if (task == self) {
							AndroidWorker.this.done();
						}
					}
				});
			}
		};
		task = run;
		AsyncTask.THREAD_POOL_EXECUTOR.execute(run);
	}

	/**
	 * @throws ExecutionException whose cause is what doInBackground threw
	 */
	public final Result get() throws InterruptedException, ExecutionException {
		return task.get();
	}

	protected final void publishProgress(final Progress... values) {
		MAIN.post(new Runnable() {
			public void run() {
				onProgressUpdate(values);
			}
		});
	}
}
