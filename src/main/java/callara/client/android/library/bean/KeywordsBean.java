/*
 * Wraps a keyword list; the constructor keeps the caller's list itself, not a copy.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * The news search history.
 */
public class KeywordsBean {
    public List<String> keywords;

    public KeywordsBean(List<String> keywords) {
        this.keywords = keywords;
    }
}
