/*
 * Stand-in for the Umeng Share SDK (com.umeng.umsdk:share-core, share-board, share-wx,
 * share-dingding), which the registry doesn't serve. A share hands its link, title, description
 * and picture on as an Android share (ACTION_SEND in a chooser) and reports onStart and then
 * onResult, or onError when nothing can take it. A DingTalk share also starts the app's
 * ddshare.DDShareActivity, as the DingTalk app calls back, and that screen reports the result.
 * open() shows the share board: a list of the platforms given to setDisplayList.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.DingCallBack;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareAction {
    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener boardListener) {
        this.boardListener = boardListener;
        return this;
    }

    /**
     * Shows the share board. A pick goes to the board listener if one is set, else this share
     * goes to the picked platform. Leaving the board cancels the share.
     */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].getShowWord();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA picked = displayList[which];
                        if (boardListener != null) {
                            boardListener.onclick(new SnsPlatform(picked), picked);
                        } else {
                            setPlatform(picked).share();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel(platform);
                        }
                    }
                })
                .show();
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        String title = web == null ? null : web.getTitle();
        StringBuilder text = new StringBuilder();
        if (web != null) {
            append(text, web.getTitle());
            append(text, web.getDescription());
            append(text, web.toUrl());
        }
        if (!TextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TITLE, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Uri picture = web == null ? null : pictureUri(web.getThumbImage());
        if (picture != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, picture);
            send.setClipData(ClipData.newRawUri(title, picture));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(Intent.createChooser(send, platform == null ? "分享到" : "分享到" + platform.getShowWord()));
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, new Throwable("没有安装可以分享的应用"));
            }
            return;
        }
        if (platform == SHARE_MEDIA.DINGTALK) {
            // DingTalk answers by starting the app's callback screen, which reports the result.
            DingCallBack.expectResult(listener);
            Intent callback = new Intent().setClassName(activity, activity.getPackageName() + ".ddshare.DDShareActivity");
            try {
                activity.startActivity(callback);
                return;
            } catch (ActivityNotFoundException e) {
                DingCallBack.expectResult(null);
            }
        }
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    private static void append(StringBuilder text, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(part);
        }
    }

    /**
     * A resource or bitmap picture, saved in the cache and offered through the app's FileProvider;
     * null when there is none, or when the picture is only a web address.
     */
    private Uri pictureUri(UMImage image) {
        if (image == null) {
            return null;
        }
        if (image.asUrl() != null) {
            return null;
        }
        Bitmap bitmap = image.asBitmap();
        String authority = fileProviderAuthority();
        if (bitmap == null || authority == null) {
            return null;
        }
        File file = new File(activity.getCacheDir(), "share_thumb.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return FileProvider.getUriForFile(activity, authority, file);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private String fileProviderAuthority() {
        try {
            ProviderInfo[] providers = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    try {
                        if (FileProvider.class.isAssignableFrom(Class.forName(provider.name))) {
                            return provider.authority.split(";")[0];
                        }
                    } catch (ClassNotFoundException ignored) {
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }
}
