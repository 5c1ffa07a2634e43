/*
 * Helpers for ImageSaver. They build a timestamp file name and a folder name from app_name, and
 * create that folder under the external storage root. They throw FileNotFoundException when
 * storage is not mounted or the folder cannot be made.
 */
package app.alvanor.avatarmore.components.imagesave;

import android.content.Context;
import android.os.Environment;

import app.alvanor.avatarmore.R;
import app.alvanor.foundation.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ImageStorage {

    private static final String TAG = "ImageStorage";

    public static String newFileName() {
        Calendar myCalendarInstance = Calendar.getInstance();
        // Uses millisecond precision, so two saves in the same millisecond get the same name.
        SimpleDateFormat mySimpeDateformat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String saveFileSufix = ".png";
        return mySimpeDateformat.format(myCalendarInstance.getTime()) + saveFileSufix;
    }

    public static String appName(Context ctx) {
        // Spaces become underscores, so the space removal in prepareDirectory finds none in this
        // value.
        return ctx.getResources().getString(R.string.app_name).replace(' ', '_');
    }

    public static File prepareDirectory(Context ctx, String appName) throws FileNotFoundException {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            throw new FileNotFoundException("无法找到存储卡");
        }
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null || !dir.exists()) {
            throw new FileNotFoundException("未发现存储卡，无法保存");
        }
        String fileName = appName.replace(" ", "");
        File imageDir = new File(dir.getPath() + "/" + fileName);
        LogUtils.log(TAG, "# imageDir=" + imageDir);
        // A plain file already at this path also leads to mkdirs, which then fails and throws.
        if (!imageDir.exists() || !imageDir.isDirectory()) {
            LogUtils.log(TAG, "目录不存在：" + imageDir);
            // 系统中没有图片文件夹，就创建一个
            boolean dirCreated = imageDir.mkdirs();
            // mkdirs returns false when nothing was created, which is reported as
            // FileNotFoundException.
            if (!dirCreated) {
                // 文件创建失败
                throw new FileNotFoundException("文件创建失败");
            }
        } else {
            LogUtils.log(TAG, "目录已存在：" + imageDir);
        }
        return imageDir;
    }
}
