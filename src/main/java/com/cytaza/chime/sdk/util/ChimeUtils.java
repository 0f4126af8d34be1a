package com.cytaza.chime.sdk.util;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.entity.EntityBase;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import retrofit2.Retrofit;

/**
 * Some convenient utilities shared across the SDK.
 */
public class ChimeUtils {

    private static final Logger2 logger = new Logger2();

    /**
     * Reads the whole body into its buffer and returns a copy of its text, so that a converter can
     * still read the body afterwards.
     */
    public static String peekText(ResponseBody body) throws IOException {
        body.source().request(Long.MAX_VALUE);
        return body.source().buffer().clone().readUtf8();
    }

    /**
     * Generates a new random ID (UUID based)
     */
    public static String randomId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Generates a pair ID for the given two ID strings. The same ID is generated regardless of the order of the
     * arguments, because the IDs are ordered alphabetically before they are joined.
     * The joined string is hashed with MD5 and then formatted like a UUID.
     *
     * @param id1 one ID in pair
     * @param id2 a second ID in pair
     * @return a unique (hopefully) identifier for the two given IDs
     */
    public static String pairId(String id1, String id2) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        // String.compareTo orders by UTF-16 code units and is case-sensitive, so "B" sorts before
        // "a". Passing null throws NullPointerException. Equal ids give "a:a".
        String idPair = id1.compareTo(id2) < 0 ? id1 + ":" + id2 : id2 + ":" + id1;

        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.reset();
        messageDigest.update(idPair.getBytes("UTF-8"));
        byte[] digest = messageDigest.digest();

        String hex = "";
        // The 16-byte MD5 digest gives 32 hex characters; %02x formats each byte, negative ones
        // included, as exactly two digits.
        for (int i = 0; i < digest.length; i++) {
            hex += String.format("%02x", digest[i]);
        }

        // UUID-like-ify it (not valid UUID protocol but works for these purposes)
        String pairId = hex.substring(0, 8) + "-";
        pairId += hex.substring(8, 12);
        pairId += "-3"; // used version 3
        // Characters 12 and 16 of the hex are skipped and replaced by '3' and 'a'. The result is
        // 36 characters grouped 8-4-4-4-12.
        pairId += hex.substring(13, 16);
        pairId += "-";
        pairId += "a"; // variant 2
        pairId += hex.substring(17, 20);
        pairId += "-";
        pairId += hex.substring(20, 32);

        return pairId;
    }

    /**
     * Returns a new list of the elements in candidates whose externalId does not appear in the existing list
     */
    public static <T extends EntityBase> List<T> filterNew(List<T> existing, List<T> candidates) {
        // Entities are matched by externalId alone; their other fields are not compared.
        final Set<String> existingIds =
                Sets.newHashSet(Iterables.transform(existing, new Function<T, String>() {
                    @Override
                    public String apply(T contact) {
                        return contact.externalId;
                    }
                }));
        return ImmutableList.copyOf(Iterables.filter(candidates, new Predicate<T>() {
            @Override
            public boolean apply(T contact) {
                return !existingIds.contains(contact.externalId);
            }
        }));
    }

    /**
     * Passes the given value to every interceptor of type {@code HttpLoggingInterceptor} on the Retrofit client.
     */
    public static void installInterceptor(Retrofit retrofit, HttpLoggingInterceptor.Level authInfo) {
        // The cast assumes the Retrofit call factory is an OkHttpClient; any other type throws
        // ClassCastException.
        OkHttpClient client =
                (OkHttpClient) retrofit.callFactory();
        for (Interceptor interceptor : client.interceptors()) {
            // Interceptors of other types are left untouched.
            if (interceptor instanceof HttpLoggingInterceptor) {
                ((HttpLoggingInterceptor) interceptor).setLevel(authInfo);
            }
        }
    }
}
