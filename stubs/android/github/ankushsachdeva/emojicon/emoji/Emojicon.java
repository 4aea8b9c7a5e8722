/*
 * Replacement for the emojicon library's Emojicon, which no registry serves: one emoji, made from
 * a code point or, for a plain character, from that character (code point 0).
 */
package github.ankushsachdeva.emojicon.emoji;

public class Emojicon {

    private int codePoint;
    private char myCh;
    private String emoji;

    public Emojicon(int codePoint) {
        this.codePoint = codePoint;
        this.emoji = new String(Character.toChars(codePoint));
    }

    public Emojicon(char myCh) {
        this.myCh = myCh;
        this.emoji = Character.toString(myCh);
    }

    public int getCodePoint() {
        return codePoint;
    }

    public char getMyCh() {
        return myCh;
    }

    public String getEmoji() {
        return emoji;
    }
}
