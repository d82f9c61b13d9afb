/*
 * Builds a trie of emoji code point sequences from metadata read out of a ByteBuffer, alongside
 * the Typeface passed in. create() parses the metadata. The private constructor then walks every
 * entry, writing each entry's code point into a flat char array and inserting the entry's full
 * sequence under the root node.
 */
package app.share;

import android.graphics.Typeface;
import android.util.SparseArray;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class EmojiCompatImpl {
    private final Typeface typeface;
    private final TrieNode root;
    private final char[] emojiChars;

    private final Mp4Metadata metadata;

    EmojiCompatImpl() {
        // An empty instance: no typeface or metadata, an empty char array, and a root with no
        // children.
        typeface = null;
        metadata = null;
        root = new TrieNode(1024);
        emojiChars = new char[0];
    }

    private EmojiCompatImpl(Typeface typeface, Mp4Metadata metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
        this.root = new TrieNode(1024);
        // 每个码点最多占两个 char（代理对）
        this.emojiChars = new char[2 * metadata.size()];
        loadEmojis(metadata);
    }

    public static EmojiCompatImpl create(Typeface typeface, ByteBuffer emojiBuffer) throws IOException {
        final Mp4Metadata newMetadata = MetadataReader.readMetadata(emojiBuffer);
        return new EmojiCompatImpl(typeface, newMetadata);
    }

    Typeface getTypeface() {
        return typeface;
    }

    int getEmojiCount() {
        return metadata.getCount();
    }

    TrieNode getRoot() {
        return root;
    }

    private void loadEmojis(Mp4Metadata metadata) {
        int emojiCount = metadata.size();
        for (int i = 0; i < emojiCount; ++i) {
            SpanMetadata emoji = new SpanMetadata(this, i);
            // Entry i writes at emojiChars[2*i]. A code point in the Basic Multilingual Plane
            // fills one slot and leaves emojiChars[2*i+1] as 0, while a supplementary code point
            // fills both slots with a surrogate pair.
            Character.toChars(emoji.getCodePoint(), emojiChars, i * 2);
            addEmoji(emoji);
        }
    }

    public char[] getEmojiChars() {
        return emojiChars;
    }

    public Mp4Metadata getMetadata() {
        return metadata;
    }

    /**
     * Adds the given metadata to the trie tree.
     */
    void addEmoji(SpanMetadata emoji) {
        android.support.v4.util.Preconditions.checkNotNull(emoji, "emoji metadata cannot be null");
        android.support.v4.util.Preconditions.checkArgument(emoji.getCodepointsLength() > 0, "invalid metadata codepoint length");
        // The range runs from index 0 to the last index inclusive, so a one-code-point entry is
        // stored on the root's direct child.
        root.addEmojiPath(emoji, 0, emoji.getCodepointsLength() - 1);
    }

    static class TrieNode {
        private SpanMetadata emoji;
        private final SparseArray<TrieNode> children;

        private TrieNode() {
            // Inner nodes start with room for one child; only the root gets capacity 1024.
            this(1);
        }

        TrieNode(int length) {
            children = new SparseArray<>(length);
        }

        TrieNode getChild(int key) {
            return children == null ? null : children.get(key);
        }

        final SpanMetadata getEmoji() {
            return emoji;
        }

        /**
         * Descends one level per code point, creating missing children, and stores the entry on
         * the node reached by the last code point. Example: [A, B] sets the entry on root→A→B, and
         * a later [A] sets one on A, so a node can end one sequence and still lead to longer ones.
         * A repeated sequence replaces the earlier entry.
         */
        void addEmojiPath(SpanMetadata emoji, int current, int last) {
            TrieNode node = getChild(emoji.getCodePointAt(current));
            if (node == null) {
                node = new TrieNode();
                children.put(emoji.getCodePointAt(current), node);
            }
            if (last > current) {
                node.addEmojiPath(emoji, current + 1, last);
            } else {
                node.emoji = emoji;
            }
        }
    }
}
