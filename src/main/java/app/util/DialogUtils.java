/*
 * Shows a modal prompt built from dialog_version_update, with text from a string resource whose
 * first 18 characters are restyled by PlainClickableSpan. The update button and the close icon
 * each dismiss the dialog, then call onConfirm or onClose on the listener. Because the dialog is
 * not cancelable, the back key and outside touches do not close it.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import net.prinelin.www.app.App;

public class DialogUtils {

  public static void showConfirmDialog(Context context,int promptStringResId,final ConfirmListener confirmListener){
    Dialog dialog = new Dialog(context,net.prinelin.www.R.style.Theme_Dialog);
    dialog.setContentView(net.prinelin.www.R.layout.dialog_version_update);

    dialog.setCancelable(false);

    AppCompatTextView updateContent = dialog.findViewById(net.prinelin.www.R.id.app_update_prompt);


    updateContent.setHighlightColor(
        App.getInstance().getResources().getColor(
            android.R.color.transparent));

    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(App.getInstance().getResources().getString(promptStringResId));
    // The span covers characters 0 to 17, so a prompt shorter than 18 characters makes setSpan
    // throw IndexOutOfBoundsException.
    spannableStringBuilder.setSpan(new PlainClickableSpan(),0,18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    updateContent.setText(spannableStringBuilder);

    dialog.findViewById(net.prinelin.www.R.id.app_update).setOnClickListener(v -> {
      dialog.dismiss();
      confirmListener.onConfirm();
    });
    dialog.findViewById(net.prinelin.www.R.id.iv_close_update).setOnClickListener(v -> {
      dialog.dismiss();
      confirmListener.onClose();
    });
    dialog.show();
  }

  /**
   * Only restyles its range in black at size DensityUtils.sp(15); its onClick does nothing.
   */
  public static class PlainClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
      ds.setColor(Color.BLACK);
      ds.setTextSize(DensityUtils.sp(15));
    }

    @Override
    public void onClick(@NonNull View widget) {

    }
  }
  public interface ConfirmListener{
    /**
     * Callers must implement this one; onClose has an empty default, so they override it only when
     * the close icon needs handling.
     */
    public void onConfirm();

    /** The close icon dismissed the dialog without confirming. */
    default void onClose() {}
  }
}
