/*
 * Saves an avatar bitmap for AvatarDetailFragment outside the main thread. doInBackground runs
 * saveAvatar, which downloads the image through the fragment if no bitmap was given and passes it
 * to ImageSaver. onPostExecute hands the Boolean to onResult, which reports success to the
 * fragment or shows a failure toast. The fragment is held weakly, so once it is gone the
 * background step fails and onResult does nothing.
 */
package app.alvanor.avatarmore.modules.recommend;

import android.graphics.Bitmap;
import android.util.Log;

import app.alvanor.avatarmore.R;
import app.alvanor.avatarmore.components.imagesave.ImageSaver;
import app.alvanor.avatarmore.util.LoadingTask;

import java.lang.ref.WeakReference;

public class SaveAvatarTask extends LoadingTask<Void, Void, Boolean> {
    /**
     * Held weakly so a pending save does not keep the fragment alive.
     */
    private WeakReference<AvatarDetailFragment> fragmentRef;
    private final String imageUrl;
    /**
     * Set in the background step and read in onResult; null means no detail is added to the toast.
     */
    private String errorMessage;
    private Bitmap avatarBitmap;

    @Override
    protected Boolean doInBackground(Void... params) {
        return saveAvatar(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }

    public SaveAvatarTask(AvatarDetailFragment fragment, Bitmap bitmap, String url) {
        // The fragment must be attached when the task is built, because its activity is passed up
        // here.
        super(fragment.getActivity());
        fragmentRef = new WeakReference<AvatarDetailFragment>(fragment);
        avatarBitmap = bitmap;
        imageUrl = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Boolean saveAvatar(Void... params) {
        AvatarDetailFragment fragment = fragmentRef.get();
        if (fragment == null) {
            errorMessage = "not found a activity";
            return false;
        }

        try {
            if (avatarBitmap == null) {
                avatarBitmap = fragment.downloadBitmap(imageUrl);
            }

            // One more attempt if the first download returned null.
            if (avatarBitmap == null) {
                avatarBitmap = fragment.downloadBitmap(imageUrl);
            }

            if (avatarBitmap == null) {
                // Failing both downloads returns false without errorMessage, so the toast has no
                // detail.
                return false;
            }

            ImageSaver.SaveResult result = new ImageSaver.SaveResult();
            boolean saveResult = ImageSaver.saveBitmap(fragment.getActivity(), avatarBitmap, result);
            if (saveResult) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ERR", e.getMessage(), e);
            errorMessage = e.getMessage();
            // null, not false, though onResult treats both as failure; the exception message is
            // then shown.
            return null;
        }
    }

    @Override
    protected void onResult(Boolean result) {
        super.onResult(result);
        AvatarDetailFragment fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }

        if (result != null && result.booleanValue()) {
            fragment.onSaveSuccess();
        } else {
            String message = fragment.getString(R.string.save_failure);
            String retryMessage = fragment.getString(R.string.please_retry);

            // For example, with errorMessage "io" the toast reads save_failure, then ",io", then
            // "," and please_retry. With no message the middle part is omitted.
            fragment.showToast(message + (errorMessage == null ? "" : "," + errorMessage) + "," + retryMessage);
        }
    }

}
