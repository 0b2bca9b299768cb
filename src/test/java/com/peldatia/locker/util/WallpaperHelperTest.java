/*
 * Builds one photo set of two default photos, one of them disabled, and one user photo. It then
 * checks WallpaperHelper's JSON both ways, and the two-value parse that takes each list from its
 * own value. It also checks how a location indexes default photos first and then user photos, and
 * a Parcel round trip.
 */
package com.peldatia.locker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.peldatia.locker.widget.background.Wallpaper.PreferedPhoto;
import com.peldatia.locker.widget.background.Wallpaper.PreferedPhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Photo settings JSON. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHelperTest {

    private static PreferedPhotos photos() {
        PreferedPhotos photos = new PreferedPhotos();
        // As the assertions below show, the last two arguments are enabled and default; the
        // three-argument form leaves the blurred path null.
        photos.addDefaultPhoto(new PreferedPhoto("/d/1.png", "/d/1_blur.png", true, true));
        photos.addDefaultPhoto(new PreferedPhoto("/d/2.png", false, true));
        photos.addUserPhoto(new PreferedPhoto("/u/1.png", true, false));
        return photos;
    }

    @Test
    public void makeAndParseOneValueKeepsBothLists() {
        String json = WallpaperHelper.makePreferedPhotos(photos());
        PreferedPhotos parsed = WallpaperHelper.parsePreferedPhotos(json);

        assertEquals(2, parsed.getDefaultPhotoCount());
        assertEquals(1, parsed.getUserPhotoCount());
        assertEquals("/d/1_blur.png", parsed.getPreferedPhoto(0).getBlurredPhotoPath());
        assertFalse(parsed.getPreferedPhoto(1).isEnabled());
        assertEquals("/u/1.png", parsed.getPreferedPhoto(2).getPhotoPath());
        // A null set gives null JSON.
        assertNull(WallpaperHelper.makePreferedPhotos(null));
    }

    @Test
    public void defaultAndUserValuesGiveOnlyTheirOwnList() {
        String json = WallpaperHelper.makePreferedPhotos(photos());

        // Each list comes only from its own argument, even though the JSON passed holds both
        // lists.
        PreferedPhotos both = WallpaperHelper.parsePreferedPhotos(json, json);
        assertEquals(2, both.getDefaultPhotoCount());
        assertEquals(1, both.getUserPhotoCount());

        // An empty user value yields an empty user list, but an empty default value with a null
        // user value yields null for the whole set.
        PreferedPhotos defaultOnly = WallpaperHelper.parsePreferedPhotos(json, "");
        assertEquals(2, defaultOnly.getDefaultPhotoCount());
        assertTrue(defaultOnly.isUserPhotoListEmpty());

        PreferedPhotos userOnly = WallpaperHelper.parsePreferedPhotos(null, json);
        assertTrue(userOnly.isDefaultPhotoListEmpty());
        assertEquals(1, userOnly.getUserPhotoCount());

        assertNull(WallpaperHelper.parsePreferedPhotos("", null));
        // Text that does not parse in either value also gives null.
        assertNull(WallpaperHelper.parsePreferedPhotos("not json", "{"));
    }

    @Test
    public void locationsRunThroughDefaultThenUserPhotos() {
        PreferedPhotos photos = photos();

        assertEquals("/d/2.png", photos.getPreferedPhoto(1).getPhotoPath());
        assertEquals("/u/1.png", photos.getPreferedPhoto(2).getPhotoPath());
        // Location 3 is past the three photos and gives null, not an exception.
        assertNull(photos.getPreferedPhoto(3));

        // The disabled /d/2.png is left out of the enabled list, while getPhotoList(true) returns
        // all three.
        assertEquals(2, photos.getEnabledPhotoList().size());
        assertEquals(3, photos.getPhotoList(true).size());

        // Removing past the end changes nothing; removing location 0 later shifts the remaining
        // default photo down to 0.
        photos.removePreferedPhoto(3);
        assertEquals(3, photos.getTotalPhotoCount());
        photos.removePreferedPhoto(2);
        assertTrue(photos.isUserPhotoListEmpty());
        photos.removePreferedPhoto(0);
        assertEquals("/d/2.png", photos.getPreferedPhoto(0).getPhotoPath());
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        Parcel parcel = Parcel.obtain();
        photos().writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        PreferedPhotos read = PreferedPhotos.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        PreferedPhoto first = read.getPreferedPhoto(0);
        assertEquals("/d/1.png", first.getPhotoPath());
        assertEquals("/d/1_blur.png", first.getBlurredPhotoPath());
        assertTrue(first.isEnabled() && first.isDefaultPhoto());
        PreferedPhoto user = read.getPreferedPhoto(2);
        // A null blurred path survives the parcel as null.
        assertNull(user.getBlurredPhotoPath());
        assertTrue(user.isEnabled());
        assertFalse(user.isDefaultPhoto());
        assertFalse(read.getPreferedPhoto(1).isEnabled());
    }
}
