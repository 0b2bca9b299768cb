/*
 * Converts wallpaper photo preferences between JSON strings and Wallpaper.PreferedPhotos through
 * JsonUtils. It can also merge two stored strings into one object.
 */
package com.peldatia.locker.util;

import android.text.TextUtils;

import com.peldatia.locker.widget.background.Wallpaper;

public class WallpaperHelper {
    private static final String TAG = WallpaperHelper.class.getSimpleName();

    public static Wallpaper.PreferedPhotos parsePreferedPhotos(String value) {
        return JsonUtils.toObject(value, Wallpaper.PreferedPhotos.class);
    }

    /**
     * 두 파라미터 모두 null 또는 빈 값일 수 있습니다. 둘 다 비어 있으면 null 을 반환합니다.
     */
    public static Wallpaper.PreferedPhotos parsePreferedPhotos(String defaultPhotoValue,
            String userPhotoValue) {

        Wallpaper.PreferedPhotos returnValue = null;
        // A fresh object receives the merged lists, so neither parsed value is returned directly.
        Wallpaper.PreferedPhotos defaultPhoto = new Wallpaper.PreferedPhotos();
        Wallpaper.PreferedPhotos defaultValue = TextUtils.isEmpty(defaultPhotoValue) ? null : JsonUtils
                .toObject(defaultPhotoValue, Wallpaper.PreferedPhotos.class);
        Wallpaper.PreferedPhotos userValue = TextUtils.isEmpty(userPhotoValue) ? null : JsonUtils
                .toObject(userPhotoValue, Wallpaper.PreferedPhotos.class);
        // Only the default list from the first string and the user list from the second are
        // copied; any other list in either parsed value is ignored.
        if (defaultValue != null) {
            defaultPhoto.setDefaultPhotoList(defaultValue.getDefaultPhotoList());
        }
        if (userValue != null) {
            defaultPhoto.setUserPhotoList(userValue.getUserPhotoList());
        }
        // The result is non-null whenever either string parsed to an object, even if the copied
        // lists are null.
        if (defaultValue != null || userValue != null) {
            returnValue = defaultPhoto;
        }
        return returnValue;
    }

    public static String makePreferedPhotos(Wallpaper.PreferedPhotos photos) {

        // A null input gives a null string and no JSON call.
        return photos == null ? null : JsonUtils.toJson(photos);
    }

}
