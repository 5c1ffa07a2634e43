package app.alvanor.avatarmore.components.imagesave;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Each instance connects to the media scanner when constructed, scans its one path once connected,
 * and disconnects when that scan completes. sendScanBroadcast is a separate static route that asks
 * for a scan by broadcast.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient{

    private MediaScannerConnection mMs;
    private String mPath;


    public MediaScanner(Context ctx,String path) {

        mPath = path;
        mMs = new MediaScannerConnection(ctx, this);
        mMs.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // Runs only after connect() succeeds, so mPath is already set.
        mMs.scanFile(mPath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Ends the connection after the single scan.
        mMs.disconnect();
    }

    public static void sendScanBroadcast(Context ctx,File file) {
        try {
            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // Limits delivery to receivers inside this app's own package.
            intent.setPackage(ctx.getPackageName());
            intent.setData(Uri.fromFile(file));
            ctx.sendBroadcast(intent);
        } catch (Exception e) {
            // Any failure to send is only printed, and the caller carries on.
            e.printStackTrace();
        }
    }
}
