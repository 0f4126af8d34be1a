/*
 * Holds tag names, UserEntity tags, a limit and a keyword. containsTag checks a string against
 * names without regard to case by lowercasing both sides.
 */
package com.cytaza.chime.sdk.entity;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;

import java.util.List;
import java.util.Set;

public class TagCollection extends EntityBase {

    public List<String> names;
    public List<UserEntity> tags;
    public int limit;
    public String keyword;

    /**
     * Case-insensitive check against {@link #names}.
     */
    public boolean containsTag(final String tag) {
        // Null or empty input returns false before names is read.
        if (Strings.isNullOrEmpty(tag)) {
            return false;
        }
        // Example: names ["News"] and the tag "NEWS" both lower to "news", so the result is true.
        return lowercaseTags().contains(tag.toLowerCase());
    }

    private Set<String> lowercaseTags() {
        final Function<String, String> lowercase = new Function<String, String>() {
            @Override
            public String apply(final String s) {
                return s.toLowerCase();
            }
        };
        // The lowercase set is rebuilt on every call; a null names list throws, and a null element
        // throws inside apply.
        return FluentIterable.from(names).transform(lowercase).toSet();
    }
}
