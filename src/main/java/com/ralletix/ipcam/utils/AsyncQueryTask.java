/*
 * Wraps one Android AsyncTask so a subclass supplies the background work in onStartExecute, while
 * onPrepareExecute runs before it and either onCompleteExecute or onCancelExecuted runs after it
 * on the UI thread. The task is built once in the constructor, so each instance can run only once.
 */
package com.ralletix.ipcam.utils;

import android.os.AsyncTask;

/**
 * 异步任务处理
 * 
 */
public abstract class AsyncQueryTask<Result> {

	private AsyncTask<Void, Void, Result> mAsyncTask = null;

	public AsyncQueryTask() {
		super();
		initAsyncTask();
	}

	private void initAsyncTask() {
		mAsyncTask = new AsyncTask<Void, Void, Result>() {
			@Override
			protected Result doInBackground(Void... v) {
				return onStartExecute();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				onPrepareExecute();
			}

			@Override
			protected void onPostExecute(Result result) {
				super.onPostExecute(result);

				onCompleteExecute(result);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();

				onCancelExecuted();
			}
		};
	}

	/**
	 * 执行任务之前准备
	 */
	public void onPrepareExecute() {
	}

	/**
	 * 任务执行取消
	 */
	public void onCancelExecuted() {
	}

	/**
	 * 开始执行任务
	 * 
	 * @return 任务结果
	 */
	public abstract Result onStartExecute();

	/**
	 * 任务执行完成
	 * 
	 * @param result
	 *            任务结果
	 */
	public abstract void onCompleteExecute(Result result);

	/**
	 * 开始
	 */
	public void start() {
		if (mAsyncTask != null) {
			// AsyncTask allows execute only once, so a second start on the same instance throws
			// IllegalStateException.
			mAsyncTask.execute();
		}
	}

	/**
	 * 停止
	 */
	public void cancel() {
		if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
			mAsyncTask.cancel(true);
		}

		// Once the reference is null, later start and cancel calls do nothing, so running again
		// needs a new instance.
		mAsyncTask = null;
	}
}
