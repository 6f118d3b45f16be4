/*
 * Opens a chooser to share a saved log. When run, it reads the shareHtml preference, passes it to
 * the activity, and sends a SEND intent whose type, subject, stream and text describe the log.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import io.leftshift.logcat.LogcatActivity;

import java.util.Date;

public class ShareLogTask
implements Runnable {
    public final LogcatActivity activity;
    public final Uri uri;

    public ShareLogTask(LogcatActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        // An unset preference counts as false, which selects plain text below.
        boolean shareHtml = this.activity.settings.preferences.getBoolean("shareHtml", false);
        LogcatActivity.setShareHtml(this.activity, shareHtml);
        Intent intent = new Intent("android.intent.action.SEND");
        if (shareHtml) {
            intent.setType("text/html");
        } else {
            intent.setType("text/plain");
        }
        StringBuilder stringBuilder = MathUtils.stringBuilderOf("Android Log: ");
        // The subject is the fixed prefix followed by the current time, formatted with the
        // activity's shared date format.
        stringBuilder.append(LogcatActivity.simpleDateFormat.format(new Date()));
        intent.putExtra("android.intent.extra.SUBJECT", stringBuilder.toString());
        intent.putExtra("android.intent.extra.STREAM", this.uri);
        intent.putExtra("android.intent.extra.TEXT", "* Android debug logs");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"logs@mail.example"});
        this.activity.startActivity(Intent.createChooser(intent, "Share Android Log ..."));
    }
}
