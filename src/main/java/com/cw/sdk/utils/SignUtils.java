/*
 * Builds an MD5 signature for request parameters. Entries are ordered by the string form of their
 * keys and the "sign" entry is dropped. The rest are joined as key=value with "&", the secret is
 * appended, and the hash is lower-cased.
 */
package com.cw.sdk.utils;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public final class SignUtils {

    private SignUtils() {

    }

    public static <K, V> String sign(Map<K, V> params, String secretKey) {
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        // For {b=2, a=1, sign=x} the hashed text is "a=1&b=2" followed by the secret; an empty map
        // hashes the secret alone.
        Map<K, V> sortMap = sort(params);
        for (Map.Entry<K, V> entry : sortMap.entrySet()) {
            if (entry.getKey().equals("sign")) {
                continue;
            }
            if (!isFirst) {
                builder.append("&");
            }
            isFirst = false;
            builder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sign(builder.toString(), secretKey);
    }

    public static String sign(String params, String privateKey) {
        System.out.println(params);
        return Md5Utils.md5(params + privateKey).toLowerCase();
    }

    private static <K, V> Map<K, V> sort(Map<K, V> param) {
        // Keys with equal toString values compare as equal, so the TreeMap keeps only one of them;
        // a null key fails in the comparator.
        Map<K, V> map = new TreeMap<>(new StringComparator<K>());
        map.putAll(param);
        return map;
    }

    private static class StringComparator<T> implements Comparator<T> {
        @Override
        public int compare(T o1, T o2) {
            return o1.toString().compareTo(o2.toString());
        }
    }
}
