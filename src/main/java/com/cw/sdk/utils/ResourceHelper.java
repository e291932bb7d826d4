/*
 * Resolves Android resource IDs from dotted names whose second part is the resource type and third
 * part the resource name. getIdentifier asks Resources directly. getResource and getResourceArray
 * go through getResourceId, which reflects over the nested classes of the package-level R class
 * and reads the matching static field. Well-formed but unmatched names give 0 or an empty array.
 */
package com.cw.sdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceHelper {

    /**
     * 如果资源不存在或者无效返回0
     */
    public static int getIdentifier(Context context, String name) {
        if (name != null) {
            // A limit of 3 keeps later dots in the last part: "R.drawable.icon" gives type
            // "drawable" and name "icon", and "a.b.c.d" gives name "c.d". Fewer than three parts
            // returns 0.
            String[] ary = name.split("\\.", 3);
            if (ary.length == 3) {
                return context.getResources().getIdentifier(ary[2], ary[1], context.getPackageName());
            }
        }
        return 0;
    }

    public static int getResource(Context context, String name) {
        String[] ary = name.split("\\.", 3);
        if (ary.length == 3) {
            Object obj = getResourceId(context, ary[2], ary[1]);
            // The cast needs the field to hold an int; an int[] field belongs with
            // getResourceArray.
            return obj == null ? 0 : (int) obj;
        }
        return 0;
    }

    public static int[] getResourceArray(Context context, String name) {
        String[] ary = name.split("\\.", 3);
        if (ary.length == 3) {
            Object obj = getResourceId(context, ary[2], ary[1]);
            return obj == null ? new int[0] : (int[]) obj;
        }
        return new int[0];
    }

    private static Object getResourceId(Context context, final String resourceName, final String typeName) {
        String className = context.getPackageName() + ".R";
        try {
            Class<?> cls = Class.forName(className);
            for (Class<?> childClass :
                    cls.getClasses()) {
                String simpleName = childClass.getSimpleName();
                if (simpleName.equals(typeName)) {
                    for (Field field : childClass.getFields()) {
                        String name = field.getName();
                        if (name.equals(resourceName)) {
                            // field.get(null) reads the static value; any reflection exception is
                            // printed and turned into null.
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
