/*
 * Gives each application package one cached Key built from its installed version code, so cache
 * entries tied to it change when the app version changes. getSignature looks up the package name
 * in a static concurrent map and builds the key through createSignature on a miss. If the package
 * info cannot be read, a random UUID string is used for the version.
 */
package image.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PackageSignatures {
    private static final ConcurrentHashMap<String, Key> signatureCache = new ConcurrentHashMap<String, Key>();
    public static Key getSignature(Context context) {
        String packageName = context.getPackageName();
        Key result = signatureCache.get(packageName);
        if (result == null) {
            result = createSignature(context);
            // putIfAbsent settles a race: if two threads both miss, the first to store wins and
            // the other returns that stored key, so every caller gets one instance per package.
            Key alreadyInCache = signatureCache.putIfAbsent(packageName, result);
            if (alreadyInCache != null) {
                result = alreadyInCache;
            }
        }

        return result;
    }

    private static Key createSignature(Context context) {
        PackageInfo info = null;
        try {
            // Flags 0 asks only for the basic PackageInfo, which already carries versionCode.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 /*flags*/);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info != null
                ? String.valueOf(info.versionCode)
                : UUID.randomUUID().toString();
        return new StringSignature(version);
    }
}
