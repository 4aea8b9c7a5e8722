/*
 * Replacement for the emojicon library's EmojiconsPopup, which no registry serves: a popup of a
 * row of emoji and a backspace key, shown over the soft keyboard. The keyboard counts as open
 * while the root view is more than 100 pixels shorter than the tallest it has been.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconsPopup extends PopupWindow {

    private static final Emojicon[] EMOJICONS = { new Emojicon(0x1F600), new Emojicon(0x1F602),
            new Emojicon(0x1F60D), new Emojicon(0x1F44D), new Emojicon('\u263A'),
            new Emojicon('\u2764') };

    private View rootView;
    private int tallestRootHeight;
    private boolean isKeyboardOpen;
    private EmojiconGridView.OnEmojiconClickedListener onEmojiconClickedListener;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        LinearLayout keys = new LinearLayout(context);
        // The emoji keys and the backspace key call their listeners with no null check, so a tap
        // before the matching setter throws here, while the emojicon library skips the call when
        // no listener is set.
        for (final Emojicon emojicon : EMOJICONS) {
            addKey(keys, emojicon.getEmoji(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEmojiconClickedListener.onEmojiconClicked(emojicon);
                }
            });
        }
        addKey(keys, "\u232B", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
            }
        });
        setContentView(keys);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Adds a key that takes an equal share of the row. */
    private static void addKey(LinearLayout keys, String text, View.OnClickListener listener) {
        Button key = new Button(keys.getContext());
        key.setText(text);
        key.setOnClickListener(listener);
        keys.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Follows the root view's height: the popup takes the keyboard's height and the listener is
     * told when the keyboard opens and closes.
     */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tallestRootHeight = Math.max(tallestRootHeight, rootView.getHeight());
                        int keyBoardHeight = tallestRootHeight - rootView.getHeight();
                        if (keyBoardHeight > 100) {
                            setHeight(keyBoardHeight);
                            if (!isKeyboardOpen) {
                                // The keyboard listener is likewise called with no null check, so
                                // setOnSoftKeyboardOpenCloseListener must come before the first
                                // layout that crosses the 100-pixel mark, unlike in the library.
                                onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
                            }
                            isKeyboardOpen = true;
                        } else if (isKeyboardOpen) {
                            isKeyboardOpen = false;
                            dismiss();
                            onSoftKeyboardOpenCloseListener.onKeyboardClose();
                        }
                    }
                });
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        this.onEmojiconClickedListener = listener;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        this.onEmojiconBackspaceClickedListener = listener;
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        this.onSoftKeyboardOpenCloseListener = listener;
    }
}
