/*
 * Saves a bitmap as a PNG in an app-named folder on external storage, then has the media scanner
 * index it. saveBitmap gets the name and folder from ImageStorage and tries writeBitmapFile first,
 * which writes the file and also inserts a gallery copy. Only if that yields nothing does it fall
 * back to insertBitmapToGallery, which maps the new gallery entry back to a file path through
 * uriToPath. The direct write needs the permission that init requests.
 */
package app.alvanor.avatarmore.components.imagesave;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    /**
     * Asks for the storage permission when the app does not hold it, so a later save can write.
     */
    public static void init(Activity activity) {
        // Below API 23 the permission is granted at install, so only newer versions need a runtime
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The activity's permission-result callback receives request code 1.
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Out parameter: path is filled only when the save succeeds.
     */
    public static class SaveResult {
        public String path;
    }

    /**
     * Returns false for a null bitmap or when neither write path produced a file. It throws
     * NullPointerException for a null context, and FileNotFoundException when storage is not
     * mounted or the folder cannot be made.
     */
    public static boolean saveBitmap(Context ctx, Bitmap bitmap, SaveResult result) throws FileNotFoundException {

        // 如果没有图片显示就不能保存
        if(null == bitmap){
            // Checked before the context, so a null bitmap returns false even when the context is
            // null.
            return false;
        }

        // 0. 准备参数
        if (ctx == null) {
            throw  new NullPointerException();
        }

        // 1. 新建文件名
        String fileName = ImageStorage.newFileName();

        // 2. 保存目录名
        String appName = ImageStorage.appName(ctx);

        // 3. 准备目录
        File imageDir = ImageStorage.prepareDirectory(ctx, appName);

        // 4. 保存文件路径名
        File saveFile = new File(imageDir, fileName);
        // The result is the external storage root, the app folder and a yyyyMMddHHmmssSSS
        // timestamp with .png.
        String path = saveFile.getPath();

        // 5.2 直接文件操作保存文件
        File file = writeBitmapFile(ctx, bitmap, path);
        // writeBitmapFile gives null when the file is missing or empty after writing.
        if (file == null) {
            // 5.1 使用 SDK 保存文件
            //文件保存到系统图库
            file = insertBitmapToGallery(ctx, fileName, appName, bitmap);
        }

        // 6. 保存成功
        if (file != null && file.exists()) {

            if (result != null) {
                result.path = file.getPath();
            }

            // Runs only after a successful save.
            notifyMediaScanner(ctx, file, imageDir);

        } else {
            return false;
        }

        return true;
    }

    private static void notifyMediaScanner(Context ctx, File file, File imageDir) {

        // The instance connects, scans and disconnects on its own, so it need not be kept.
        new MediaScanner(ctx, file.getAbsolutePath());
        MediaScanner.sendScanBroadcast(ctx, file);
        MediaScanner.sendScanBroadcast(ctx, imageDir);

    }

    /**
     * Returns null when the gallery rejects the bitmap, or when its entry does not map to an
     * existing, non-empty file.
     */
    public static File insertBitmapToGallery(Context ctx, String fileName, String appName, Bitmap bitmap) {

        // 5.1.1 查询文件插入的位置
        // insertImage gives null when the gallery cannot take the picture.
        String inserted = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), bitmap, appName, "头像");
        // insertImage returns the new entry's URI as a string, or null.
        Uri uri = inserted == null ? null : Uri.parse(inserted);

        // 5.1.2 获取文件的路径
        String filePath = uriToPath(ctx, uri);

        File file = null;
        if (filePath != null && !"".equals(filePath)) {
            file = new File(filePath);
            if (!file.exists() || file.length() <= 0) {
                file = null;
            }
        }

        return file;
    }

    private static String uriToPath(Context ctx, Uri uri) {
        String filePath = null;
        if (uri!=null) {
            // For a content URI, the file path is read from the DATA column. Paths outside
            // /storage and /mnt get a /mnt prefix, so "/sdcard/a.png" becomes "/mnt/sdcard/a.png".
            if(uri.getScheme().compareTo("content")==0){
                try (Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor!=null&&cursor.moveToFirst()) {
                        int column_index =cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        filePath = cursor.getString(column_index);

                        //有的是手机的中的mnt  有的是直接就是sd卡目录   需要手动添加一个前缀
                        if (!filePath.startsWith("/storage") && !filePath.startsWith("/mnt")){
                            filePath = "/mnt"+filePath;
                        }
                    }
                }
            }else if(uri.getScheme().compareTo("file")==0){

                filePath = uri.toString().replace("file://", "");
                int j = filePath.indexOf("/sdcard");
                filePath = j == -1 ? filePath : filePath.substring(j);
                //手动添加一个mnt
                if (!filePath.startsWith("/mnt")){
                    filePath = "/mnt"+filePath;
                }
            }
        }
        return filePath;
    }

    private static File writeBitmapFile(Context ctx, Bitmap bitmap, String path) {
        File myCaptureFile = new File(path);

        BufferedOutputStream bos = null;
        try {
            // 如果目录不存在，则创建目录
            String destDirPath = path.substring(0, path.lastIndexOf(File.separator));
            File destDir = new File(destDirPath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            //如果文件不存在，则创建文件
            myCaptureFile.createNewFile();
            // 使用缓冲区输出流
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            // 压缩图片到文件
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Flushes and closes even after a failed write. Errors are only logged, and success is
            // judged afterwards by the file's size.
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("HeadIconFileSaveHelper", e.getMessage(), e);
                }
            }
        }

        // The boolean from compress is not checked; a file that exists with a length above zero
        // counts as saved.
        if (myCaptureFile.exists() && myCaptureFile.length() > 0) {
            //文件插入系统图库
            try {
                // Also adds a copy to the gallery. If that fails, it is only logged and the
                // written file is still returned.
                MediaStore.Images.Media.insertImage(ctx.getContentResolver(), myCaptureFile.getAbsolutePath(),
                        myCaptureFile.getName(), "头像");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return myCaptureFile;
        } else {
            return null;
        }
    }
}
