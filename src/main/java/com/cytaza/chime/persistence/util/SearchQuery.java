/*
 * Turns free text typed by a user into a LIKE filter over first_name, last_name and email, using
 * only ? markers, with the terms carried in selectionArgs. buildClause splits the text at the
 * first run of whitespace. A single term is matched against the start of each column and against
 * email text after a dot or @. Two terms are tried in both orders across pairs of columns and
 * common email shapes. placeholders builds a matching "?,?,..." list for a given argument array.
 */
package com.cytaza.chime.persistence.util;

import com.google.common.base.Joiner;

import java.util.Iterator;

public class SearchQuery
{
    /**
     * Holds selection, usable as a WHERE string, and selectionArgs in the same order as its ?
     * markers.
     */
    public static class WhereClause
    {
        public String selection;

        public String[] selectionArgs;
    }

    public static WhereClause buildClause( final String searchString )
    {
        final WhereClause clause = new WhereClause();
        clause.selection = "";
        clause.selectionArgs = null;
        // Splits into at most two parts, so "ann lee smith" gives "ann" and "lee smith". Leading
        // whitespace gives an empty first term, trailing whitespace an empty second one, and an
        // empty string a single empty term whose pattern is just "%".
        String[] values = searchString.split( "\\s+", 2 );
        if( values.length == 1 )
        {
            clause.selection =
                " (first_name LIKE ?" +
                " OR last_name LIKE ?" +
                " OR email LIKE ?" +
                " OR email LIKE ?" +
                " OR email LIKE ?" +
                " OR email LIKE ?)";
            String val = values[ 0 ] + '%';
            // Six arguments for six markers. For "jo" they are "jo%", "jo%", "jo%", "%.jo%",
            // "%@jo%" and "%@%.jo%". The last three match jo after any dot, right after the @, or
            // after a dot that follows the @.
            clause.selectionArgs = new String[]{ val, val, val, "%." + val, "%@" + val, "%@%." + val };
        }
        else
        {
            // @formatter:off
            clause.selection =
                " ((first_name LIKE ? AND last_name LIKE ?)" +
                " OR (first_name LIKE ? AND email LIKE ?)" +
                " OR (last_name LIKE ? AND email LIKE ?)" +
                " OR (last_name LIKE ? AND first_name LIKE ?)" +
                " OR (email LIKE ? AND first_name LIKE ?)" +
                " OR (email LIKE ? AND last_name LIKE ?)" +
                " OR (first_name LIKE ? AND email LIKE ?)" +
                " OR (last_name LIKE ? AND email LIKE ?)" +
                " OR (first_name LIKE ? AND email LIKE ?)" +
                " OR (last_name LIKE ? AND email LIKE ?)" +
                " OR (first_name LIKE ? AND email LIKE ?)" +
                " OR (last_name LIKE ? AND email LIKE ?)" +
                " OR (first_name LIKE ? AND email LIKE ?)" +
                " OR (last_name LIKE ? AND email LIKE ?)" +
                " OR (first_name LIKE ? AND email LIKE ?)" +
                " OR (last_name LIKE ? AND email LIKE ?)" +
                " OR (first_name LIKE ? AND email LIKE ?)" +
                " OR (last_name LIKE ? AND email LIKE ?)" +
                " OR email LIKE ?" +
                " OR email LIKE ?" +
                " OR email LIKE ?" +
                " OR email LIKE ?" +
                " OR email LIKE ?" +
                " OR email LIKE ?" +
                " OR email LIKE ?" +
                " OR email LIKE ?)";
            // For "ann lee", first is "ann%" and last is "lee%". More wildcards are added around
            // these prefixes below.
            String first = values[ 0 ] + '%';
            String last = values[ 1 ] + '%';
            // @formatter:on
            clause.selectionArgs = new String[]{
                first, last,
                first, last,
                first, last,
                first, last,
                first, last,
                first, last,
                first, "%." + last + "@%",
                first, "%." + last + "@%",
                last, "%." + first + "@%",
                last, "%." + first + "@%",
                first, "%@" + last,
                first, "%@" + last,
                last, "%@" + first,
                last, "%@" + first,
                first, "%@%." + last,
                first, "%@%." + last,
                last, "%@%." + first,
                last, "%@%." + first,
                first + "." + last + "@%",
                last + "." + first + "@%",
                first + "@" + last,
                last + "@" + first,
                first + "@%." + last,
                last + "@%." + first,
                "%@" + first + "." + last,
                "%@" + last + "." + first
            };
        }
        return clause;
    }

    // Builds a comma separated list of one "?" per selection argument
    public static String placeholders( final String[] selectionArgs )
    {
        // For example, three arguments give "?,?,?" and an empty array gives an empty string.
        // selectionArgs must not be null.
        return Joiner.on( "," ).join(
            new Iterable<String>()
            {
                // The counter belongs to the iterable, so every iterator shares it. Joiner.join
                // takes a single iterator, which counts it down to zero.
                private int remaining = selectionArgs.length;

                @Override
                public Iterator<String> iterator()
                {
                    return new Iterator()
                    {
                        @Override
                        public boolean hasNext()
                        {
                            return remaining > 0;
                        }

                        // Decrements the shared count and returns one marker. hasNext ends the
                        // join once the count reaches zero.
                        public String nextPlaceholder()
                        {
                            --remaining;
                            return "?";
                        }

                        @Override
                        public void remove()
                        {
                        }

                        @Override
                        public Object next()
                        {
                            return nextPlaceholder();
                        }
                    };
                }
            }
        );
    }
}
