/*
 * Extends the server attachment record with local upload tracking: a source URI, a state taken
 * from the constants below, and a progress value. createFromFile builds a waiting upload from a
 * content URI. Equality and hashing use only the id, so two instances with the same id match in
 * sets and maps whatever their state or progress.
 */
package org.belsaria.pashanhu.topic.attachment.api.model;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.Date;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.topic.utils.FileHelper;

public class Attachment extends CoreAttachment implements Serializable {
    @Nullable
    public String uploadFileUri = null;
    /**
     * A new attachment starts in NORMAL, and the upload constants below take the values 1 to 5.
     */
    public int state = NORMAL;
    public int progress = 0;

    public static final int NORMAL = 0;
    //uploading state
    public static final int UPLOAD_WAITING = 1;
    public static final int UPLOADING = 2;
    public static final int UPLOAD_COMPLETED = 3;
    public static final int UPLOAD_ERROR = 4;
    public static final int UPLOAD_CANCELED = 5;

    public Attachment(long id, @NonNull String name, @NonNull long size, @NonNull String mimeType,
                      long createdAt, int state, int progress) {
        super(id,name,size,mimeType,createdAt);
        this.state = state;
        this.progress = progress;
    }

    public Attachment() {
    }

    /**
     * Returns null when FileHelper cannot read metadata for the URI. Otherwise the id and the
     * creation time both come from the current clock in milliseconds, the state is UPLOAD_WAITING,
     * progress is 0, and the URI string is kept so the upload can read the file later.
     */
    public static @Nullable
    Attachment createFromFile(@NonNull Uri uri) {
        FileHelper.FileMeta fileMeta = FileHelper.parseFileMetaFromUri(
                Globals.getApplication(), uri);
        Attachment attachment = null;
        if (fileMeta != null) {
            attachment = new Attachment(new Date().getTime(), fileMeta.name,
                    fileMeta.size, fileMeta.mimeType, new Date().getTime(),
                    Attachment.UPLOAD_WAITING, 0);
            attachment.uploadFileUri = uri.toString();
        }
        return attachment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Attachment that = (Attachment) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low 32 bits, which keeps the hash
        // consistent with equals comparing only the id.
        return (int) (id ^ (id >>> 32));
    }
}
