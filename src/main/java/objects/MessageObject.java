package objects;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A chat bubble: text (comment) or picture (bitmap, with the file's Uri for video and audio),
 * its type (1 image, 2 video, 3 audio, 4 text, 6 location, 7 contact card) and its side; left
 * is an incoming message.
 */
public class MessageObject {
    public boolean isLeftSide;
    private CharSequence comment;
    private Bitmap bitmap;
    private Uri fileUri;
    private int type;

    public MessageObject(boolean isLeftSide, CharSequence comment, int type) {
        this.isLeftSide = isLeftSide;
        this.comment = comment;
        this.type = type;
    }

    public MessageObject(boolean isLeftSide, Bitmap bitmap, int type) {
        this(isLeftSide, bitmap, null, type);
    }

    public MessageObject(boolean isLeftSide, Bitmap bitmap, Uri fileUri, int type) {
        this.isLeftSide = isLeftSide;
        this.bitmap = bitmap;
        this.fileUri = fileUri;
        this.type = type;
    }

    public CharSequence getComment() {
        return comment;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public int getType() {
        return type;
    }
}
