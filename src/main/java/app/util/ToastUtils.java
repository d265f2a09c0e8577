/*
 * Reuses one static Toast built on the app context and centred, so a new message replaces the
 * shown text instead of queuing another toast; null or empty messages are ignored, and mContext is
 * unused.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import net.prinelin.www.app.App;

public class ToastUtils {

  public static Toast toast;

  public static Toast getToast() {
    if (toast != null) {
      return toast;
    }
    return null;
  }

  public static void showToast(Context mContext, String msg) {

    if(TextUtils.isEmpty(msg)) return;

    if (toast == null) {
      toast = Toast.makeText(App.getInstance(),msg,Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
    } else {
      toast.setText(msg);
      toast.setDuration(Toast.LENGTH_SHORT);
    }
    toast.show();
  }

  public static void showMessage(String msg) {
    showToast(App.getInstance(), msg);
  }
}
