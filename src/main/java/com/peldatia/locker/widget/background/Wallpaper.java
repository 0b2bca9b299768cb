/*
 * Shows a full-screen wallpaper made of two stacked image layers: the photo itself, and a blurred
 * copy above it that fades in on showBlur and out on showOriginal. initialized must run before the
 * other calls, because it reads the photo settings from shared preferences, builds both layers and
 * draws the first photo; reloadPhotos then moves to the next photo. Photos come from bundled
 * bg_wallpaper_N drawables, from the enabled entries of a PreferedPhotos container parsed from the
 * stored strings, or from both joined into one index space. The position is kept in static
 * indexes, so every instance shares it and it outlives any single view. PreferedPhoto and
 * PreferedPhotos are parcelable holders for those entries.
 */
package com.peldatia.locker.widget.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.peldatia.locker.util.BlurUtils;
import com.peldatia.locker.util.ContentDisplayOptionsBuilder;
import com.peldatia.locker.util.ContextUtils;
import com.peldatia.locker.util.WallpaperHelper;
import com.peldatia.locker.widget.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Wallpaper extends BackgroundLayout {
    private static final String TAG = "Wallpaper";
    /**
     * Raw stored strings handed to WallpaperHelper.parsePreferedPhotos. An empty value means that
     * source is unset, and which of the two values are empty picks the branch taken in
     * preparePhotos.
     */
    private String userPhotoValue;
    private String defaultPhotoValue;
    /**
     * True picks the next photo at random; false steps through the photos in order.
     */
    private boolean randomChange;
    private DisplayImageOptions photoDisplayOptions;

    private ImageView originalView;
    private ImageView dimView;
    /**
     * Added after originalView, so it is drawn on top of it. Its visibility, not its image,
     * decides whether the blur is seen.
     */
    private ImageView blurView;

    /**
     * The preferred photo being drawn. Load and blur callbacks compare against it by identity to
     * drop late results. It is null while a bundled drawable is shown.
     */
    private PreferedPhoto currentPreferedPhoto;
    private Drawable currentDefaultDrawable;
    /**
     * Bundled bg_wallpaper_N drawables, filled only when defaultPhotoValue is empty.
     */
    private List<Drawable> defaultPhotoDrawableList = new ArrayList<Drawable>();
    /**
     * Enabled default entries followed by enabled user entries. It stays empty if parsing returns
     * null.
     */
    private List<PreferedPhoto> enabledPreferedPhotoList = new ArrayList<PreferedPhoto>();
    /**
     * Static, so it is shared by every Wallpaper and kept across view instances. It holds an index
     * into whichever list the last draw used, and -1 means that list was empty.
     */
    private static int currentIndex;

    /**
     * Position in the joined index space, used only when just userPhotoValue is set: the bundled
     * drawables come first, then the enabled photos.
     */
    private static int randomIndex;

    public Wallpaper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public Wallpaper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Wallpaper(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        setAttributeSet(attrs);
    }

    @Override
    public void initialized(Context context) {
        // Runs first so the lists, stored values and display options exist before preparePhotos
        // reads them.
        initPreferedPhotos();

        originalView = new ImageView(getContext());
        originalView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        originalView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(originalView);


        blurView = new ImageView(getContext());
        blurView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        blurView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Starts hidden so the plain photo shows first; showBlur reveals it.
        blurView.setVisibility(View.INVISIBLE);
        addView(blurView);

        preparePhotos();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Releases the images held by both layers when the view leaves the window.
        originalView.setImageBitmap(null);
        blurView.setImageBitmap(null);
    }

    private void setAttributeSet(AttributeSet attrs) {
        if (attrs != null) {
            // A missing shuffle attribute gives true. Without any AttributeSet this line is
            // skipped and randomChange keeps Java's default of false.
            this.randomChange = attrs.getAttributeBooleanValue(
                    "http://schemas.dodol.com/locker/res/com.peldatia.locker", "shuffle", true);
        }
    }

    private void initPreferedPhotos() {
        photoDisplayOptions = ContentDisplayOptionsBuilder.buildDefaultOptions();

        // Both keys derive from the same item key. The default value is read from the theme
        // preferences and the user value from the locker's own preferences.
        String changeKey = getItemKey(R.id.widget_wallpaper_source);
        String defaultPhotoKey = changeKey + "_default";
        defaultPhotoValue =
            ContextUtils.getThemeSharedPreferences(getContext()).getString(defaultPhotoKey, "");
        String userPhotoKey = changeKey + "_user";
        userPhotoValue =
            ContextUtils.getLockerDefaultSharedPreferences(getContext()).getString(userPhotoKey, "");

        // retrieve default photo bitmaps from the drawable resources
        if (TextUtils.isEmpty(defaultPhotoValue)) {
            // load bg_wallpaper_1, bg_wallpaper_2, ... until one is missing
            int index = 0;
            // Numbering starts at 1 because index is pre-incremented. getIdentifier returns 0 for
            // a missing name, so the first gap ends the scan: with bg_wallpaper_1, _2 and _4
            // present, only the first two load.
            while (true) {
                String imageFileName = "bg_wallpaper_" + (++index);
                int resourceID =
                    getResources().getIdentifier(imageFileName, "drawable", getContext().getPackageName());
                // if resource doesn't exists, break this loop
                if (resourceID == 0) {
                    break;
                }
                // The cast assumes each such resource is a bitmap drawable; the blur step later
                // takes its Bitmap from it.
                BitmapDrawable photoDrawable = (BitmapDrawable) getResources().getDrawable(resourceID);
                defaultPhotoDrawableList.add(photoDrawable);
            }
        }

        // load display options
        photoDisplayOptions = ContentDisplayOptionsBuilder.buildDefaultOptions();

        // create photo list
        PreferedPhotos preferedPhotos = WallpaperHelper.parsePreferedPhotos(defaultPhotoValue, userPhotoValue);
        // A null parse result keeps the list empty, so findNextIndex returns -1 for it and nothing
        // is drawn from it.
        if (preferedPhotos != null) {
            enabledPreferedPhotoList = preferedPhotos.getEnabledPhotoList();
        }
    }

    /**
     * Picks the next photo and draws it. Clearing currentPreferedPhoto first makes callbacks for a
     * previous preferred photo fail their identity check, and it stays null if a bundled drawable
     * is chosen.
     */
    private void preparePhotos() {
        currentPreferedPhoto = null;

        // Neither value is set, so only the bundled drawables are cycled.
        if (TextUtils.isEmpty(defaultPhotoValue) && TextUtils.isEmpty(userPhotoValue)) {
            currentIndex = findNextIndex(currentIndex, defaultPhotoDrawableList.size(), randomChange);
            drawRandomWithDefaultPhotos();
        } else if (TextUtils.isEmpty(defaultPhotoValue) && TextUtils.isEmpty(userPhotoValue) == false) {
            randomIndex = findNextIndex(randomIndex, defaultPhotoDrawableList.size() + enabledPreferedPhotoList.size(),
                randomChange);
            if (randomIndex < defaultPhotoDrawableList.size()) {
                currentIndex = randomIndex;
                drawRandomWithDefaultPhotos();
            } else {
                currentIndex = randomIndex - defaultPhotoDrawableList.size();
                drawRandomWithPreferedPhotos();
            }
        } else {
            currentIndex = findNextIndex(currentIndex, enabledPreferedPhotoList.size(), randomChange);
            drawRandomWithPreferedPhotos();
        }
    }

    /**
     * Shows the drawable at currentIndex at once and hands its bitmap to BlurUtils.doBlur, whose
     * listener fills the blur layer. An index of -1 leaves both layers as they were.
     */
    private void drawRandomWithDefaultPhotos() {
        if (currentIndex != -1) {
            currentDefaultDrawable = defaultPhotoDrawableList.get(currentIndex);
            originalView.setImageDrawable(currentDefaultDrawable);
            // Clears the old blur first, and a blur that completes after another photo was drawn
            // is dropped, so a stale blurred image never shows over the new photo.
            blurView.setImageBitmap(null);

            // Captured so the listener can tell whether this drawable is still the one on screen.
            final Drawable drawable = currentDefaultDrawable;
            Bitmap original = ((BitmapDrawable) currentDefaultDrawable).getBitmap();
            BlurUtils.doBlur(getContext(), original, new BlurUtils.BlurListener() {

                @Override
                public void blurCompleted(Bitmap blurredBitmap) {
                    if (currentPreferedPhoto == null && currentDefaultDrawable == drawable) {
                        blurView.setImageBitmap(blurredBitmap);
                    }
                }
            });
        }
    }

    /**
     * Loads the enabled photo at currentIndex from its file through ImageLoader. The original
     * layer is replaced only when that load completes, so the previous photo stays visible until
     * then.
     */
    private void drawRandomWithPreferedPhotos() {
        if (currentIndex != -1) {
            final PreferedPhoto photo = enabledPreferedPhotoList.get(currentIndex);
            // Set before any load starts, so every callback below compares against this photo.
            currentPreferedPhoto = photo;
            blurView.setImageBitmap(null);

            // A stored blurred file is loaded as it is; otherwise the original is blurred at
            // runtime after it loads. The two loads in this branch run independently and may
            // finish in either order. A result that arrives after another photo was drawn is
            // dropped.
            if (!TextUtils.isEmpty(currentPreferedPhoto.getBlurredPhotoPath())) {
                // wrap turns the plain path into the file-scheme URI that ImageLoader expects.
                ImageLoader.getInstance().loadImage(
                    ImageDownloader.Scheme.FILE.wrap(currentPreferedPhoto.getPhotoPath()), photoDisplayOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if (photo == currentPreferedPhoto) {
                                originalView.setImageBitmap(loadedImage);
                            }
                        }
                    });

                ImageLoader.getInstance().loadImage(
                    ImageDownloader.Scheme.FILE.wrap(currentPreferedPhoto.getBlurredPhotoPath()), photoDisplayOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if (photo == currentPreferedPhoto) {
                                blurView.setImageBitmap(loadedImage);
                            }
                        }
                    });
            } else {
                ImageLoader.getInstance().loadImage(
                    ImageDownloader.Scheme.FILE.wrap(currentPreferedPhoto.getPhotoPath()), photoDisplayOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if (photo == currentPreferedPhoto) {
                                originalView.setImageBitmap(loadedImage);
                            }

                            // The blur runs even after another photo has been chosen; only its
                            // result is discarded by the check in the listener.
                            BlurUtils.doBlur(getContext(), loadedImage, new BlurUtils.BlurListener() {
                                @Override
                                public void blurCompleted(Bitmap blurredBitmap) {
                                    if (photo == currentPreferedPhoto) {
                                        blurView.setImageBitmap(blurredBitmap);
                                    }
                                }
                            });
                        }
                    });
            }
        }
    }

    /**
     * Returns an index in [0, listSize), or -1 for an empty list. An out-of-range current index
     * counts as -1, so in-order mode then yields 0. For example, listSize 4 and currentIndex 3 in
     * order gives (3 + 1) % 4 = 0.
     */
    private int findNextIndex(final int currentIndex, final int listSize, boolean randomChange) {
        int nextIndex = -1;

        if (listSize == 0) {
            nextIndex = -1;
            return nextIndex;
        } else {
            int curIndex = (currentIndex >= 0 && currentIndex < listSize) ? currentIndex : -1;
            if (!randomChange) {
                nextIndex = ((curIndex + 1) % listSize);
            } else {
                // With listSize above 1, random mode never repeats the current index, because a
                // draw equal to it moves one step on: current 2 and draw 2 with size 3 gives 0.
                // With size 1 the result is always 0.
                Random rand = new Random();
                nextIndex = rand.nextInt(listSize);
                if (nextIndex == curIndex) {
                    nextIndex = (nextIndex + 1) % listSize;
                }
            }
        }
        return nextIndex;
    }

    @Override
    public void reloadPhotos() {
        // invalidate redraws the layout, and showOriginal fades out any visible blur so each new
        // photo starts unblurred.
        preparePhotos();
        invalidate();
        showOriginal();
    }

    @Override
    public void showOriginal() {
        // Acts only while the blur is visible, so repeated calls do not restart the fade.
        if (blurView.getVisibility() == View.VISIBLE) {
            Animation ani = new AlphaAnimation(1, 0);
            ani.setDuration(400);
            ani.setInterpolator(new AccelerateDecelerateInterpolator());
            ani.setFillBefore(true);

            // Visibility goes to INVISIBLE before the animation starts, yet the 400 ms fade from
            // alpha 1 to 0 still plays; setFillBefore applies alpha 1 from the first frame.
            blurView.setVisibility(View.INVISIBLE);
            blurView.startAnimation(ani);
        }
    }

    @Override
    public void showBlur() {
        // Made visible before the fade-in so the 0-to-1 alpha animation is drawn. The check skips
        // a second fade-in when the blur is already shown.
        if (blurView.getVisibility() != View.VISIBLE) {
            blurView.setVisibility(View.VISIBLE);
            Animation ani = new AlphaAnimation(0, 1);
            ani.setDuration(400);
            ani.setInterpolator(new AccelerateDecelerateInterpolator());
            blurView.startAnimation(ani);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes every touch event away from the child image views, so touches reach
        // this layout's own onTouchEvent.
        return true;
    }

    /**
     * One wallpaper entry: a photo file path, an optional pre-blurred file path, and enabled and
     * default flags. enabled starts as true.
     */
    public static class PreferedPhoto implements Parcelable {
        private String photoPath;
        private String blurredPhotoPath;

        private boolean enabled = true;
        private boolean defaultPhoto = false;

        public PreferedPhoto() {
            // default empty implementation
        }

        public PreferedPhoto(String photoPath, String blurredPhotoPath, boolean enabled, boolean defaultPhoto) {
            this.photoPath = photoPath;
            this.blurredPhotoPath = blurredPhotoPath;
            this.enabled = enabled;
            this.defaultPhoto = defaultPhoto;
        }

        /**
         * Leaves blurredPhotoPath null, so drawRandomWithPreferedPhotos blurs this photo at
         * runtime.
         */
        public PreferedPhoto(String photoPath, boolean enabled, boolean defaultPhoto) {
            this.photoPath = photoPath;
            this.enabled = enabled;
            this.defaultPhoto = defaultPhoto;
        }

        public String getPhotoPath() {
            return photoPath;
        }

        public void setPhotoPath(String photoPath) {
            this.photoPath = photoPath;
        }

        public String getBlurredPhotoPath() {
            return blurredPhotoPath;
        }

        public void setBlurredPhotoPath(String blurredPhotoPath) {
            this.blurredPhotoPath = blurredPhotoPath;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isDefaultPhoto() {
            return defaultPhoto;
        }

        public void setDefaultPhoto(boolean defaultPhoto) {
            this.defaultPhoto = defaultPhoto;
        }

        public void toggleEnabled() {
            enabled = !enabled;
        }

        /**
         * Reads the fields in the exact order writeToParcel writes them. Booleans travel as the
         * ints 1 or 0, and any value other than 1 reads as false.
         */
        private PreferedPhoto(Parcel in) {
            photoPath = in.readString();
            blurredPhotoPath = in.readString();
            enabled = in.readInt() == 1;
            defaultPhoto = in.readInt() == 1;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(photoPath);
            dest.writeString(blurredPhotoPath);
            dest.writeInt(enabled ? 1 : 0);
            dest.writeInt(defaultPhoto ? 1 : 0);
        }

        public static final Parcelable.Creator<PreferedPhoto> CREATOR = new Parcelable.Creator<PreferedPhoto>() {
            public PreferedPhoto createFromParcel(Parcel in) {
                return new PreferedPhoto(in);
            }

            public PreferedPhoto[] newArray(int size) {
                return new PreferedPhoto[size];
            }
        };

    }

    /**
     * Preferred photos container
     */
    public static class PreferedPhotos implements Parcelable {
        /**
         * Default photos come before user photos in every combined index and list. The setters
         * ignore null, so these fields are never null.
         */
        private List<PreferedPhoto> defaultPhotoList = new ArrayList<PreferedPhoto>();
        private List<PreferedPhoto> userPhotoList = new ArrayList<PreferedPhoto>();

        public PreferedPhotos() {
            // default empty implementation
        }

        /**
         * Maps one combined location to a list: with 2 defaults and 3 user photos, location 1 is
         * default 1 and location 3 is user 3 - 2 = 1. A location at or past the total returns
         * null, while a negative one reaches get and throws.
         */
        @JsonIgnore
        public PreferedPhoto getPreferedPhoto(int location) {
            int defaultPhotoCount = defaultPhotoList.size();
            int totalPhotoCount = defaultPhotoList.size() + userPhotoList.size();
            PreferedPhoto preferedPhoto = null;

            if (location < defaultPhotoCount) {
                preferedPhoto = defaultPhotoList.get(location);
            } else if (location < totalPhotoCount) {
                int userPhotoLocation = location - defaultPhotoCount;
                preferedPhoto = userPhotoList.get(userPhotoLocation);
            }

            return preferedPhoto;
        }

        public void addUserPhoto(PreferedPhoto userPhoto) {
            userPhotoList.add(userPhoto);
        }

        public void addDefaultPhoto(PreferedPhoto defaultPhoto) {
            defaultPhotoList.add(defaultPhoto);
        }

        /**
         * Uses the same location mapping as getPreferedPhoto; a location at or past the total is
         * ignored.
         */
        public void removePreferedPhoto(int location) {
            int defaultPhotoCount = defaultPhotoList.size();
            int totalPhotoCount = defaultPhotoList.size() + userPhotoList.size();
            if (location < defaultPhotoCount) {
                defaultPhotoList.remove(location);
            } else if (location < totalPhotoCount) {
                int userPhotoLocation = location - defaultPhotoCount;
                userPhotoList.remove(userPhotoLocation);
            }
        }

        /**
         * Returns the stored list itself, so changes made through it change this container.
         */
        public List<PreferedPhoto> getDefaultPhotoList() {
            return defaultPhotoList;
        }

        public void setDefaultPhotoList(List<PreferedPhoto> defaultPhotoList) {
            if (defaultPhotoList != null) {
                this.defaultPhotoList = defaultPhotoList;
            }
        }

        public List<PreferedPhoto> getUserPhotoList() {
            return userPhotoList;
        }

        public void setUserPhotoList(List<PreferedPhoto> userPhotoList) {
            if (userPhotoList != null) {
                this.userPhotoList = userPhotoList;
            }
        }

        @JsonIgnore
        public List<PreferedPhoto> getDefaultPhotoList(boolean includeDisabledPhoto) {
            List<PreferedPhoto> defaultPhotoList = new ArrayList<PreferedPhoto>();
            for (PreferedPhoto defaultPhoto : this.defaultPhotoList) {
                if (includeDisabledPhoto) {
                    defaultPhotoList.add(defaultPhoto);
                } else if (defaultPhoto.isEnabled()) {
                    defaultPhotoList.add(defaultPhoto);
                }
            }
            return defaultPhotoList;
        }

        @JsonIgnore
        public List<PreferedPhoto> getUserPhotoList(boolean includeDisabledPhoto) {
            List<PreferedPhoto> userPhotoList = new ArrayList<PreferedPhoto>();
            for (PreferedPhoto userPhoto : this.userPhotoList) {
                if (includeDisabledPhoto) {
                    userPhotoList.add(userPhoto);
                } else if (userPhoto.isEnabled()) {
                    userPhotoList.add(userPhoto);
                }
            }
            return userPhotoList;
        }

        /**
         * Enabled defaults followed by enabled user photos. This is the order that preparePhotos
         * indexes into.
         */
        @JsonIgnore
        public List<PreferedPhoto> getEnabledPhotoList() {
            return getPhotoList(false);
        }

        /**
         * Builds a fresh list on each call, so changes to it do not touch the stored lists, though
         * the entries themselves are shared.
         */
        @JsonIgnore
        public List<PreferedPhoto> getPhotoList(boolean includeDisabledPhoto) {
            List<PreferedPhoto> photoList = new ArrayList<PreferedPhoto>();
            photoList.addAll(getDefaultPhotoList(includeDisabledPhoto));
            photoList.addAll(getUserPhotoList(includeDisabledPhoto));
            return photoList;
        }

        /**
         * JsonIgnore keeps these computed counts and empty checks out of Jackson's JSON, which
         * would otherwise treat each no-argument getter or is-method as a property.
         */
        @JsonIgnore
        public int getDefaultPhotoCount() {
            return defaultPhotoList.size();
        }

        @JsonIgnore
        public int getUserPhotoCount() {
            return userPhotoList.size();
        }

        @JsonIgnore
        public int getTotalPhotoCount() {
            return defaultPhotoList.size() + userPhotoList.size();
        }

        @JsonIgnore
        public boolean isDefaultPhotoListEmpty() {
            return defaultPhotoList.isEmpty();
        }

        @JsonIgnore
        public boolean isUserPhotoListEmpty() {
            return userPhotoList.isEmpty();
        }

        /**
         * Fills the already created lists in the order writeToParcel writes them: defaults first,
         * then user photos.
         */
        private PreferedPhotos(Parcel in) {
            in.readTypedList(defaultPhotoList, PreferedPhoto.CREATOR);
            in.readTypedList(userPhotoList, PreferedPhoto.CREATOR);
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(defaultPhotoList);
            dest.writeTypedList(userPhotoList);
        }

        public static final Parcelable.Creator<PreferedPhotos> CREATOR = new Parcelable.Creator<PreferedPhotos>() {
            public PreferedPhotos createFromParcel(Parcel in) {
                return new PreferedPhotos(in);
            }

            public PreferedPhotos[] newArray(int size) {
                return new PreferedPhotos[size];
            }
        };
    }

}
