/*
 * Base AsyncTask that shows a cancelable please-wait dialog from onPreExecute until the result
 * arrives, then dismisses it in onResult. Cancelling the dialog cancels the task with
 * interruption.
 */
package app.alvanor.avatarmore.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.alvanor.avatarmore.R;

public abstract class LoadingTask<Params, Progress, Result> extends AsyncTask<Params, Integer, Boolean> {
	Context context;
	ProgressDialog progressDialog;

	int progressState = 0;

	@Override
	protected void onPostExecute(Boolean result) {

		onResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer[] values) {

		updateProgress(values);
	}

	public LoadingTask(Context context) {

		// Fails at construction on a null context, since the dialog and its message need it.
		if (context == null)
			throw new NullPointerException();
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	protected void onPreExecute() {

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressState = 0;

		}

		progressDialog.setMessage(getContext().getString(R.string.please_wait_amoment));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// Cancelling with true may interrupt doInBackground; AsyncTask then calls
				// onCancelled rather than onPostExecute, so onResult does not run.
				LoadingTask.this.cancel(true);
			}
		});

		progressDialog.show();

	}

	protected void updateProgress(Integer... progress) {
		super.onProgressUpdate(progress);

	}

	protected void onResult(Boolean result) {
		super.onPostExecute(result);

		// Dismisses the dialog only while progressState is 0, the value set when the dialog is
		// created.
		if (progressDialog != null && progressState == 0) {

			progressDialog.dismiss();

		}

	}
}
