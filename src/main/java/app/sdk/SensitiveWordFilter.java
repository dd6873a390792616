/*
 * Replaces listed words in text with asterisks, using a character trie. The lazily created
 * singleton reads a comma-separated word list from words_mask.txt in the app cache directory and
 * builds the trie from it. If the file is missing or reading fails, the trie stays null and mask
 * returns the text unchanged. maskWords scans from left to right and masks the longest match that
 * starts at each position.
 */
package app.sdk;

import java.io.File;
import java.util.HashMap;

/*
 * 敏感词过滤
 */

public class SensitiveWordFilter {

    private static SensitiveWordFilter instance;

    public static SensitiveWordFilter getInstance() {
        if (instance == null) {
            instance = new SensitiveWordFilter();
        }
        return instance;
    }

    /**
     * Nested maps. Each Character key leads to a child map whose "IsEnd" entry is 1 if a word ends
     * there and 0 otherwise. The 0 is written only when a node is first created, so a later,
     * longer word never clears an earlier end mark.
     */
    private HashMap trie;

    private SensitiveWordFilter() {
        try {
            byte[] buffer = AssetReader.read(ActivityTracker.getContext().getCacheDir().getAbsolutePath() + File.separator + "words_mask.txt");
            if (buffer == null) {
                DebugLog.log( "No word masking json file");
                return;
            }
            String json = new String(buffer);
            buildTrie(json.split(","));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String mask(String text) {
        if (trie == null) {
            return text;
        }
        return maskWords(text);
    }

    public void buildTrie(String[] wordArray) {
        trie = new HashMap(wordArray.length);

        for (String word : wordArray) {
            HashMap current = trie;
            for (int i = 0; i < word.length(); i++) {
                char c = word.charAt(i);
                HashMap node = current.containsKey(c) ? (HashMap) current.get(c) : new HashMap();
                if (!current.containsKey(c))
                    node.put("IsEnd", 0);
                current.put(c, node);
                if (i == word.length() - 1) {
                    node.put("IsEnd", 1);
                }
                current = node;
            }
        }
    }

    /**
     * Follows the trie from index and returns the longest word length seen along the path, or 0 if
     * none. With the words "ab" and "abc", the text "abcd" at index 0 gives 3.
     */
    private int matchLength(String word, int index) {
        HashMap current = trie;
        int match = 0;
        int length = 0;
        for (int i = index; i < word.length(); i++) {
            char c = word.charAt(i);
            HashMap node = (HashMap) current.get(c);
            if (node == null)
                break;
            length++;
            if ((Integer) node.get("IsEnd") == 1)
                match = length;
            current = node;
        }
        return match;
    }

    public String maskWords(String word) {

        StringBuilder sb = new StringBuilder(word);
        int i = 0;
        while (i < word.length()) {
            int foundLength = matchLength(word, i);
            if (foundLength > 0) {
                for (int j = 0; j < foundLength; j++) {
                    sb.setCharAt(i + j, '*');
                }
                // Jumps past the masked run, so overlapping matches are not rescanned. With the
                // word "aba", the text "abab" becomes "***b".
                i += foundLength;
            } else
                i++;
        }
        return sb.toString();
    }
}
