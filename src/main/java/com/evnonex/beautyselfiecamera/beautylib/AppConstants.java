package com.evnonex.beautyselfiecamera.beautylib;

import android.os.Environment;

import com.qcamera.photolab.R;

/**
 * App-wide constants: the label font, the save folders under external storage and the sticker
 * tables of AccessoriesActivity. Each Stickers array and its Thumbnails array have the same length
 * and order, because one adapter position indexes both.
 */
public final class AppConstants {
    // Asset path of the label font.
    public static final String FONT_PATH = "fonts/DejaVuSans.ttf";

    // The app folder (the app_folder string), which My Creation lists: final pictures land here.
    // It ends with a separator because ShapesActivity joins file names to it directly.
    public static final String SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/SelfieCamera/";
    // The editing tools' results, handed back to FaceTuneEditor. A subfolder, so My Creation does
    // not list these intermediate files.
    public static final String SAVE_DIRECTORY = SAVE_PATH + "Edits/";

    public static final int[] hairStickers = {R.drawable.sticker_hair_1, R.drawable.sticker_hair_2};
    public static final int[] hairThumbnails = {R.drawable.thumb_hair_1, R.drawable.thumb_hair_2};
    public static final int[] crownStickers = {R.drawable.sticker_crown_1, R.drawable.sticker_crown_2};
    public static final int[] crownThumbnails = {R.drawable.thumb_crown_1, R.drawable.thumb_crown_2};
    public static final int[] necklaceStickers = {R.drawable.sticker_necklace_1, R.drawable.sticker_necklace_2};
    public static final int[] necklaceThumbnails = {R.drawable.thumb_necklace_1, R.drawable.thumb_necklace_2};
    public static final int[] hairbandStickers = {R.drawable.sticker_hairband_1, R.drawable.sticker_hairband_2};
    public static final int[] hairbandThumbnails = {R.drawable.thumb_hairband_1, R.drawable.thumb_hairband_2};
    public static final int[] gogglesStickers = {R.drawable.sticker_goggles_1, R.drawable.sticker_goggles_2};
    public static final int[] gogglesThumbnails = {R.drawable.thumb_goggles_1, R.drawable.thumb_goggles_2};
    public static final int[] earRingStickers = {R.drawable.sticker_earring_1, R.drawable.sticker_earring_2};
    public static final int[] earRingThumbnails = {R.drawable.thumb_earring_1, R.drawable.thumb_earring_2};
}
