/*
 * Holds the slideshow's effect catalogue and its persisted preferences. The catalogue is a static
 * list of EffectConfig objects, each with a localized name, an icon and a sequence of EffectFrame
 * drawables. ensureEffectsLoaded builds it once on first use, and getEffects and getSelectedEffect
 * then share it. The chosen effect is stored only as its integer id in the photo_show
 * SharedPreferences file and is matched back against the catalogue when read. The remaining getter
 * and setter pairs each read or write one key in that same file, and each getter returns a fixed
 * default when its key is absent.
 */
package com.galreria.photoshow.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.galreria.photoshow.R;

import java.util.ArrayList;

public class ShowSettings {

    /**
     * Built once per process and kept afterwards; readers get either a copy from getEffects or a
     * single element found by id in getSelectedEffect.
     */
    private static final ArrayList<EffectConfig> effects = new ArrayList<EffectConfig>();

    /**
     * Guards the one-time build; once it is true the list is never rebuilt, so effect names stay
     * in whatever language the first caller's Resources resolved.
     */
    private static boolean initialized = false;

    /**
     * Effect id 1 with four frames; its icon reuses the fourth frame's drawable.
     */
    private static void addLoveEffect(Context context) {
        EffectConfig e = new EffectConfig();
        e.id = 1;
        e.name = context.getResources().getString(R.string.photo_show_effect_love);
        e.iconId = R.drawable.effect_love_4;
        effects.add(e);

        // Only the first frame sets direction. Each later frame is made with the
        // EffectFrame(EffectFrame) constructor from the previous frame and then given a new
        // drawable, the same chain every builder here uses.
        EffectFrame f = new EffectFrame();
        f.drawableId = R.drawable.effect_love_1;
        f.direction = 0;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_love_2;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_love_3;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_love_4;
        e.frames.add(f);

    }

    /**
     * Ids are the keys persisted in preferences and are independent of build order, so changing
     * one would orphan a saved choice; balloon is id 6.
     */
    private static void addBalloonEffect(Context context) {
        EffectConfig e = new EffectConfig();
        e.id = 6;
        e.name = context.getResources().getString(R.string.photo_show_effect_ballon);
        e.iconId = R.drawable.effect_ballon;
        effects.add(e);

        EffectFrame f = new EffectFrame();
        f.drawableId = R.drawable.effect_balloon_1;
        f.direction = 1;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_balloon_2;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_balloon_3;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_balloon_4;
        e.frames.add(f);
    }

    private static void addBubbleEffect(Context context) {
        EffectConfig e = new EffectConfig();
        e.id = 7;
        e.name = context.getResources().getString(R.string.photo_show_effect_bubble);
        e.iconId = R.drawable.effect_bubble_3;
        effects.add(e);

        EffectFrame f = new EffectFrame();
        f.drawableId = R.drawable.effect_bubble_1;
        f.direction = 1;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_bubble_2;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_bubble_3;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_bubble_4;
        e.frames.add(f);
    }

    private static void addLeafEffect(Context context) {
        EffectConfig e = new EffectConfig();
        e.id = 4;
        e.name = context.getResources().getString(R.string.photo_show_effect_leaf);
        e.iconId = R.drawable.effect_leaf_2;
        effects.add(e);

        EffectFrame f = new EffectFrame();
        f.drawableId = R.drawable.effect_leaf_1;
        f.direction = 0;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_leaf_2;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_leaf_3;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_leaf_4;
        e.frames.add(f);
    }

    /**
     * Besides rainy, snow is the only effect that sets speed, and it has three frames instead of
     * four.
     */
    private static void addSnowEffect(Context context) {
        EffectConfig e = new EffectConfig();
        e.id = 3;
        e.name = context.getResources().getString(R.string.photo_show_effect_snow);
        e.iconId = R.drawable.effect_snow;
        e.speed = 4;
        effects.add(e);

        EffectFrame f = new EffectFrame();
        f.drawableId = R.drawable.effect_snow_2;
        f.direction = 0;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_snow_5;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_snow_7;
        e.frames.add(f);
    }

    /**
     * Dandelion, id 8, uses its first frame's drawable as the icon, as flower and doll also do.
     */
    private static void addDandelionEffect(Context context) {
        EffectConfig e = new EffectConfig();
        e.id = 8;
        e.name = context.getResources().getString(R.string.photo_show_effect_pugongying);
        e.iconId = R.drawable.effect_pugongying_1;
        effects.add(e);

        EffectFrame f = new EffectFrame();
        f.drawableId = R.drawable.effect_pugongying_1;
        f.direction = 1;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_pugongying_2;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_pugongying_3;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_pugongying_4;
        e.frames.add(f);
    }

    private static void addFlowerEffect(Context context) {
        EffectConfig e = new EffectConfig();
        e.id = 9;
        e.name = context.getResources().getString(R.string.photo_show_effect_flower);
        e.iconId = R.drawable.effect_flower_1;
        effects.add(e);

        EffectFrame f = new EffectFrame();
        f.drawableId = R.drawable.effect_flower_1;
        f.direction = 0;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_flower_2;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_flower_3;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_flower_4;
        e.frames.add(f);
    }

    /**
     * Doll has five frames; the fifth sets direction to 1 after four frames built from a first
     * frame with direction 0.
     */
    private static void addDollEffect(Context context) {
        EffectConfig e = new EffectConfig();
        e.id = 5;
        e.name = context.getResources().getString(R.string.photo_show_effect_doll);
        e.iconId = R.drawable.effect_bear_1;
        effects.add(e);

        EffectFrame f = new EffectFrame();
        f.drawableId = R.drawable.effect_bear_1;
        f.direction = 0;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_bear_2;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_bear_3;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_bear_4;
        e.frames.add(f);

        f = new EffectFrame(f);
        f.drawableId = R.drawable.effect_bear_5;
        f.direction = 1;
        e.frames.add(f);
    }

    /**
     * Id 0 with no frames; getSelectedEffect returns this entry when nothing has been saved,
     * because 0 is the default it reads.
     */
    private static void addNoneEffect(Context context) {
        EffectConfig e = new EffectConfig();
        e.id = 0;
        e.name = context.getResources().getString(R.string.photo_show_effect_none);
        e.iconId = R.drawable.effect_none;
        effects.add(e);
    }

    /**
     * Rainy has a single frame with an explicit duration of 1500, and it sets repeat; no other
     * builder sets either field.
     */
    private static void addRainyEffect(Context context) {
        EffectConfig e = new EffectConfig();
        e.id = 10;
        e.name = context.getResources().getString(R.string.photo_show_effect_rainy);
        e.iconId = R.drawable.effect_rainning_icon;
        e.speed = 60;
        e.repeat = 4;
        effects.add(e);

        EffectFrame f = new EffectFrame();
        f.drawableId = R.drawable.effect_rainning;
        f.direction = 0;
        f.duration = 1500;
        e.frames.add(f);
    }

    /**
     * The order of calls here is the order getEffects returns, which differs from id order: 0, 10,
     * 1, 9, 8, 4, 3, 6, 5, 7. clear() discards any partial list left when an earlier build threw
     * before initialized was set.
     */
    private static void ensureEffectsLoaded(Context context) {
        if (!initialized) {
            effects.clear();
            addNoneEffect(context);
            addRainyEffect(context);
            addLoveEffect(context);
            addFlowerEffect(context);
            addDandelionEffect(context);
            addLeafEffect(context);
            addSnowEffect(context);
            addBalloonEffect(context);
            addDollEffect(context);
            addBubbleEffect(context);

            initialized = true;
        }
    }

    public static ArrayList<EffectConfig> getEffects(Context context) {
        ensureEffectsLoaded(context);
        // ArrayList.clone is shallow: callers may add, remove or reorder entries in their copy,
        // but the EffectConfig objects are the shared catalogue entries, so edits to them affect
        // every caller.
        return (ArrayList<EffectConfig>) effects.clone();
    }

    public static EffectConfig getSelectedEffect(Context context) {
        ensureEffectsLoaded(context);
        // Every accessor opens the same photo_show file with MODE_PRIVATE and MODE_MULTI_PROCESS,
        // so each call rechecks the file for writes made by other processes.
        SharedPreferences pref = context.getSharedPreferences("photo_show",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // Example: a stored 7 walks the list to the bubble entry, while an id no builder uses,
        // such as 2, falls through and returns null.
        int id = pref.getInt("effects_id", 0);
        for (EffectConfig config : effects) {
            if (config.id == id) {
                return config;
            }
        }

        return null;
    }

    /**
     * Stores only config.id and does not load the catalogue; commit writes synchronously and its
     * boolean result is ignored. A null config throws.
     */
    public static void saveSelectedEffect(Context context, EffectConfig config) {
        SharedPreferences pref = context.getSharedPreferences("photo_show",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        pref.edit().putInt("effects_id", config.id).commit();
    }

    /**
     * Defaults to 2048 when never set; the stored value is returned without any range check.
     */
    public static int getFilterSize(Context context) {
        SharedPreferences pref = context.getSharedPreferences("photo_show",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getInt("filter_size", 2048);
    }

    public static void setFilterSize(Context context, int size) {
        SharedPreferences pref = context.getSharedPreferences("photo_show",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        pref.edit().putInt("filter_size", size).commit();
    }

    /**
     * Reads false until setLiveTimeGuideShown is called with true, so a first run reports the
     * guide as not yet shown.
     */
    public static boolean isLiveTimeGuideShown(Context context) {
        SharedPreferences pref = context.getSharedPreferences("photo_show",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getBoolean("live_time_guide", false);
    }

    public static void setLiveTimeGuideShown(Context context, boolean shown) {
        SharedPreferences pref = context.getSharedPreferences("photo_show",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        pref.edit().putBoolean("live_time_guide", shown).commit();
    }

    /**
     * Interval and radio both default to 5, custom time defaults to 0 and play order to 1; the
     * setters store any int without validation.
     */
    public static int getLivewallpaperInterval(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "photo_show", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getInt("livewallpaper_interval", 5);
    }

    public static void setLivewallpaperInterval(Context context, int interval) {
        SharedPreferences pref = context.getSharedPreferences(
                "photo_show", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        pref.edit().putInt("livewallpaper_interval", interval).commit();
    }

    public static int getLivewallpaperRadio(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "photo_show", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getInt("livewallpaper_radio", 5);
    }

    public static void setLivewallpaperRadio(Context context, int radio) {
        SharedPreferences pref = context.getSharedPreferences(
                "photo_show", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        pref.edit().putInt("livewallpaper_radio", radio).commit();
    }

    public static int getLivewallpaperCustomTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "photo_show", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getInt("livewallpaper_customtime", 0);
    }

    public static void setLivewallpaperCustomTime(Context context, int customTime) {
        SharedPreferences pref = context.getSharedPreferences(
                "photo_show", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        pref.edit().putInt("livewallpaper_customtime", customTime).commit();
    }

    public static int getLivewallpaperPlayOrder(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "photo_show", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getInt("livewallpaper_playorder", 1);
    }

    public static void setLivewallpaperPlayOrder(Context context, int playOrder) {
        SharedPreferences pref = context.getSharedPreferences(
                "photo_show", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        pref.edit().putInt("livewallpaper_playorder", playOrder).commit();
    }
    
}
