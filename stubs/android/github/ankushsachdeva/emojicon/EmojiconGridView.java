/*
 * Replacement for the emojicon library's EmojiconGridView, which no registry serves: only its
 * click listener, which EmojiconsPopup calls.
 */
package github.ankushsachdeva.emojicon;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconGridView {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
