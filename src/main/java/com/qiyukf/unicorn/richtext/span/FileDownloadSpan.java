/*
 * A clickable span for a file link in rich text. When tapped, it builds a file message from the
 * remote URL, a local storage path and the display name, then opens the download screen with that
 * message for the given session.
 */
package com.qiyukf.unicorn.richtext.span;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.nimlib.util.FileNameUtil;
import com.qiyukf.nimlib.util.storage.StorageType;
import com.qiyukf.nimlib.util.storage.StorageUtil;
import com.qiyukf.nimlib.ysf.MessageBuilder;
import com.qiyukf.unicorn.ui.activity.FileDownloadActivity;

public final class FileDownloadSpan extends ClickableSpan {

    private Context context;
    private String url;
    private String fileName;
    private String sessionId;

    public FileDownloadSpan(Context context, String url, String fileName, String sessionId) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.sessionId = sessionId;
    }

    @Override
    public void onClick(@NonNull View view) {
        // A null or empty URL makes the tap do nothing, so no message is built and no screen
        // opens.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The local path comes from a name derived from the URL, placed under file storage, and
        // the extension is read from that path, not from fileName.
        String urlRedirect = FileNameUtil.fromUrl(url);
        String path = StorageUtil.getPath(urlRedirect, StorageType.TYPE_FILE);
        String extension = FileNameUtil.getExtension(path);
        // The message holds both the remote url and the local path, so the download screen has the
        // source and the destination together.
        IMMessage message = MessageBuilder.createFileMessage(sessionId, fileName, extension, url, path, 0L);
        FileDownloadActivity.start(context, message);
    }
}
