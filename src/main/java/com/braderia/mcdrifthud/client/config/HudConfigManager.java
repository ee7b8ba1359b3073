/*
 * Keeps the client HUD settings in static fields, writes them to a pretty-printed UTF-8 JSON file
 * in the Fabric config directory and reads them back in load(). Each setter clamps its input where
 * a range applies and then calls save(), which rewrites the whole file. A beginBatch/endBatch pair
 * folds any number of such writes into one. load() reads only the keys it finds, clamps numbers
 * into the same ranges the setters use, and falls back to resetToDefaults() when the content
 * cannot be parsed. The two design styles are stored by their id strings and the text mode by its
 * constant name.
 */
package com.braderia.mcdrifthud.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class HudConfigManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("MCDriftHUD-Lite/Config");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class initializes; save() creates the parent directory before each
     * write, so it does not have to exist at that point.
     */
    private static final File CONFIG_FILE = new File(
            FabricLoader.getInstance().getConfigDir().toFile(),
            "mcdrifthud-lite-config.json");

    /**
     * Three text display modes, each with a display label; the value is persisted by constant name
     * under text_display_mode.
     */
    @Environment(EnvType.CLIENT)
    public enum TextDisplayMode {
        SHOW_ALL("모두 표기"),
        HIDE_SELF("나를 제외한 표기"),
        HIDE_ALL("모두 제거");

        private final String displayName;

        TextDisplayMode(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return this.displayName;
        }

        /**
         * Cycles SHOW_ALL to HIDE_SELF to HIDE_ALL and back to SHOW_ALL. Because the switch
         * expression must be exhaustive, adding a constant will not compile until it gets a case
         * here.
         */
        public TextDisplayMode next() {
            return switch (this) {
                case SHOW_ALL -> HIDE_SELF;
                
                case HIDE_SELF -> HIDE_ALL;
                
                case HIDE_ALL -> SHOW_ALL;
            };
        }

        /**
         * Matches the exact, case-sensitive constant name that save() writes. An unknown or null
         * name gives HIDE_SELF, the same as the field default, so "show_all" in lowercase loads as
         * HIDE_SELF, not SHOW_ALL.
         */
        public static TextDisplayMode fromNameSafe(String name) {
            for (TextDisplayMode m : values()) {
                if (m.name().equals(name)) return m;
            }
            return HIDE_SELF;
        }
    }

    /**
     * These initial values are repeated in resetToDefaults(), and the offsets are also repeated in
     * resetAllPositions(); all three places must stay in step.
     */
    private static HudDesignStyle currentDesignStyle = HudDesignStyle.MCRIDER;
    private static OtherUiDesignStyle otherUiDesignStyle = OtherUiDesignStyle.MCRIDER;
    private static boolean hideInvisibleEntities = true;

    /**
     * 2 is also the highest level that clampSmoother() lets through.
     */
    private static final int DEFAULT_GAUGE_SMOOTHER = 2;
    /**
     * Smoothing level in 0..2, where 0 is off and both 1 and 2 count as on in isSmoothGauge().
     */
    private static int useGaugeSmoother = DEFAULT_GAUGE_SMOOTHER;
    private static TextDisplayMode textDisplayMode = TextDisplayMode.HIDE_SELF;
    /**
     * Scales are kept in 0.5..2.0 and rotations in degrees within -180..180, both by the setters
     * and by load().
     */
    private static double boosterGaugeScale = 1.0;
    private static double lapTimerScale     = 1.0;
    private static double rankBoardScale    = 1.0;
    private static double boosterGaugeRotation = 0.0;
    private static double lapTimerRotation     = 0.0;
    private static double rankBoardRotation    = 0.0;
    /**
     * Offsets are fractions in 0..1. The speedometer starts horizontally at 0.5, while the lap
     * timer and rank board start at 0.
     */
    private static double speedometerOffsetX = 0.5;
    private static double speedometerOffsetY = 0.0;
    private static double lapTimerOffsetX    = 0.0;
    private static double lapTimerOffsetY    = 0.0;
    private static double rankBoardOffsetX   = 0.0;
    private static double rankBoardOffsetY   = 0.0;
    /**
     * Each channel is kept in 0..255, so the three can be packed into one RGB int without
     * overlapping.
     */
    private static int customBoosterColorR = 255;
    private static int customBoosterColorG = 180;
    private static int customBoosterColorB = 0;
    /**
     * Zero means no resolution is chosen; hasResolutionSet() needs all three values above zero.
     * Neither setResolution() nor load() clamps these.
     */
    private static float resRatioX = 0.0f, resRatioY = 0.0f;
    private static int resH = 0;

    public static HudDesignStyle getCurrentDesignStyle() {
        return currentDesignStyle;
    }

    public static OtherUiDesignStyle getOtherUiDesignStyle() {
        return otherUiDesignStyle;
    }

    public static boolean isHidingTransparentEntity() {
        return hideInvisibleEntities;
    }

    public static void setCurrentDesignStyle(HudDesignStyle style) {
        currentDesignStyle = style;
        save();
    }

    public static void setOtherUiDesignStyle(OtherUiDesignStyle style) {
        otherUiDesignStyle = style;
        save();
    }

    public static void setHideInvisibleEntities(boolean hide) {
        hideInvisibleEntities = hide;
        save();
    }

    public static int getUseGaugeSmoother() {
        return useGaugeSmoother;
    }

    /**
     * Out-of-range levels are clamped, not rejected: -1 becomes 0 and 3 becomes 2.
     */
    public static void setUseGaugeSmoother(int level) {
        useGaugeSmoother = clampSmoother(level);
        save();
    }

    public static boolean isSmoothGauge() {
        return useGaugeSmoother != 0;
    }

    public static TextDisplayMode getTextDisplayMode() {
        return textDisplayMode;
    }

    public static void setTextDisplayMode(TextDisplayMode mode) {
        textDisplayMode = mode;
        save();
    }

    public static double getBoosterGaugeScale() {
        return boosterGaugeScale;
    }

    public static double getLapTimerScale() {
        return lapTimerScale;
    }

    public static double getRankBoardScale() {
        return rankBoardScale;
    }

    /**
     * For example 3.0 is stored as 2.0 and 0.1 as 0.5; the same range applies to all three scales.
     */
    public static void setBoosterGaugeScale(double scale) {
        boosterGaugeScale = clamp(scale, 0.5, 2.0);
        save();
    }

    public static void setLapTimerScale(double scale) {
        lapTimerScale = clamp(scale, 0.5, 2.0);
        save();
    }

    public static void setRankBoardScale(double scale) {
        rankBoardScale = clamp(scale, 0.5, 2.0);
        save();
    }

    public static double getBoosterGaugeRotation() {
        return boosterGaugeRotation;
    }
    public static double getLapTimerRotation()     {
        return lapTimerRotation;
    }
    public static double getRankBoardRotation()    {
        return rankBoardRotation;
    }

    /**
     * Angles are clamped, not wrapped, so 270 is stored as 180 rather than -90.
     */
    public static void setBoosterGaugeRotation(double degrees) {
        boosterGaugeRotation = clamp(degrees, -180.0, 180.0);
        save();
    }
    public static void setLapTimerRotation(double degrees) {
        lapTimerRotation = clamp(degrees, -180.0, 180.0);
        save();
    }
    public static void setRankBoardRotation(double degrees) {
        rankBoardRotation = clamp(degrees, -180.0, 180.0);
        save();
    }

    public static double getSpeedometerOffsetX() {
        return speedometerOffsetX;
    }
    public static double getSpeedometerOffsetY() {
        return speedometerOffsetY;
    }
    public static double getLapTimerOffsetX()    {
        return lapTimerOffsetX;
    }
    public static double getLapTimerOffsetY()    {
        return lapTimerOffsetY;
    }
    public static double getRankBoardOffsetX()   {
        return rankBoardOffsetX;
    }
    public static double getRankBoardOffsetY()   {
        return rankBoardOffsetY;
    }

    /**
     * Both coordinates are clamped on their own before one save, so (1.5, -0.2) is stored as (1.0,
     * 0.0).
     */
    public static void setSpeedometerOffset(double x, double y) {
        speedometerOffsetX = clamp(x, 0.0, 1.0);
        speedometerOffsetY = clamp(y, 0.0, 1.0);
        save();
    }

    public static void setLapTimerOffset(double x, double y) {
        lapTimerOffsetX = clamp(x, 0.0, 1.0);
        lapTimerOffsetY = clamp(y, 0.0, 1.0);
        save();
    }

    public static void setRankBoardOffset(double x, double y) {
        rankBoardOffsetX = clamp(x, 0.0, 1.0);
        rankBoardOffsetY = clamp(y, 0.0, 1.0);
        save();
    }

    /**
     * Restores every field to its initial value and then saves once. Inside an open batch this
     * only marks the write as pending.
     */
    public static void resetToDefaults() {
        currentDesignStyle   = HudDesignStyle.MCRIDER;
        otherUiDesignStyle   = OtherUiDesignStyle.MCRIDER;
        hideInvisibleEntities = true;
        useGaugeSmoother     = DEFAULT_GAUGE_SMOOTHER;
        textDisplayMode      = TextDisplayMode.HIDE_SELF;
        boosterGaugeScale    = 1.0;
        lapTimerScale        = 1.0;
        rankBoardScale       = 1.0;
        boosterGaugeRotation = 0.0;
        lapTimerRotation     = 0.0;
        rankBoardRotation    = 0.0;
        speedometerOffsetX   = 0.5;
        speedometerOffsetY   = 0.0;
        lapTimerOffsetX      = 0.0;
        lapTimerOffsetY      = 0.0;
        rankBoardOffsetX     = 0.0;
        rankBoardOffsetY     = 0.0;
        customBoosterColorR = 255; customBoosterColorG = 180; customBoosterColorB = 0;
        resRatioX = 0.0f; resRatioY = 0.0f; resH = 0;
        save();
    }

    /**
     * Only the six offsets return to their defaults; scales, rotations, colors, styles and
     * resolution keep their current values.
     */
    public static void resetAllPositions() {
        speedometerOffsetX = 0.5;
        speedometerOffsetY = 0.0;
        lapTimerOffsetX    = 0.0;
        lapTimerOffsetY    = 0.0;
        rankBoardOffsetX   = 0.0;
        rankBoardOffsetY   = 0.0;
        save();
    }

    public static int getCustomBoosterColorR() { return customBoosterColorR; }
    public static int getCustomBoosterColorG() { return customBoosterColorG; }
    public static int getCustomBoosterColorB() { return customBoosterColorB; }

    /**
     * Each channel is clamped on its own, so (300, 128, -5) is stored as (255, 128, 0).
     */
    public static void setCustomBoosterColor(int r, int g, int b) {
        customBoosterColorR = clampInt(r);
        customBoosterColorG = clampInt(g);
        customBoosterColorB = clampInt(b);
        save();
    }

    /**
     * Packs the channels as 0xRRGGBB. The defaults 255, 180, 0 give 16711680 + 46080 + 0 =
     * 16757760, which is 0xFFB400.
     */
    public static int getCustomBoosterColorRGB() {
        return (customBoosterColorR << 16) | (customBoosterColorG << 8) | customBoosterColorB;
    }

    /**
     * If the file is missing, whatever is in the fields right now is written out as a fresh file,
     * and nothing is read.
     */
    public static void load() {
        if (!CONFIG_FILE.exists()) {
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(CONFIG_FILE.toPath(), StandardCharsets.UTF_8)) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            // An empty file parses to null, and the current values are then written back over it.
            if (json == null) { save(); return; }

            // A key that is absent leaves its field unchanged, so a partial file only overrides
            // what it contains. An unknown style id falls back inside fromId().
            if (json.has("design_style"))
                currentDesignStyle = HudDesignStyle.fromId(json.get("design_style").getAsString());
            if (json.has("other_ui_design_style"))
                otherUiDesignStyle = OtherUiDesignStyle.fromId(json.get("other_ui_design_style").getAsString());
            if (json.has("hide_invisible_entities"))
                hideInvisibleEntities = json.get("hide_invisible_entities").getAsBoolean();

            // Accepts both a boolean (on/off) and an integer level
            if (json.has("use_gauge_smoother")) {
                JsonElement el = json.get("use_gauge_smoother");
                // A boolean maps true to 1 and false to 0, and an integer is clamped, so 5 loads
                // as 2. A non-primitive value throws here and is handled by the RuntimeException
                // branch below.
                int raw = el.getAsJsonPrimitive().isBoolean() ? (el.getAsBoolean() ? 1 : 0) : el.getAsInt();
                useGaugeSmoother = clampSmoother(raw);
            }

            if (json.has("text_display_mode"))
                textDisplayMode = TextDisplayMode.fromNameSafe(json.get("text_display_mode").getAsString());

            // Loaded values are clamped into the same ranges the setters use, so an edited file
            // cannot push a scale outside 0.5..2.0.
            if (json.has("booster_gauge_scale"))
                boosterGaugeScale = clamp(json.get("booster_gauge_scale").getAsDouble(), 0.5, 2.0);
            if (json.has("lap_timer_scale"))
                lapTimerScale = clamp(json.get("lap_timer_scale").getAsDouble(), 0.5, 2.0);
            if (json.has("rank_board_scale"))
                rankBoardScale = clamp(json.get("rank_board_scale").getAsDouble(), 0.5, 2.0);

            if (json.has("booster_gauge_rotation"))
                boosterGaugeRotation = clamp(json.get("booster_gauge_rotation").getAsDouble(), -180.0, 180.0);
            if (json.has("lap_timer_rotation"))
                lapTimerRotation = clamp(json.get("lap_timer_rotation").getAsDouble(), -180.0, 180.0);
            if (json.has("rank_board_rotation"))
                rankBoardRotation = clamp(json.get("rank_board_rotation").getAsDouble(), -180.0, 180.0);

            // "booster_gauge_offset_*" takes precedence over "speedometer_offset_*"
            if (json.has("booster_gauge_offset_x"))
                speedometerOffsetX = clamp(json.get("booster_gauge_offset_x").getAsDouble(), 0.0, 1.0);
            else if (json.has("speedometer_offset_x"))
                speedometerOffsetX = clamp(json.get("speedometer_offset_x").getAsDouble(), 0.0, 1.0);
            // The same precedence applies to Y. save() writes only the speedometer_offset_* keys,
            // so the booster_gauge_offset_* names are only ever read.
            if (json.has("booster_gauge_offset_y"))
                speedometerOffsetY = clamp(json.get("booster_gauge_offset_y").getAsDouble(), 0.0, 1.0);
            else if (json.has("speedometer_offset_y"))
                speedometerOffsetY = clamp(json.get("speedometer_offset_y").getAsDouble(), 0.0, 1.0);

            if (json.has("lap_timer_offset_x"))
                lapTimerOffsetX = clamp(json.get("lap_timer_offset_x").getAsDouble(), 0.0, 1.0);
            if (json.has("lap_timer_offset_y"))
                lapTimerOffsetY = clamp(json.get("lap_timer_offset_y").getAsDouble(), 0.0, 1.0);

            if (json.has("rank_board_offset_x"))
                rankBoardOffsetX = clamp(json.get("rank_board_offset_x").getAsDouble(), 0.0, 1.0);
            if (json.has("rank_board_offset_y"))
                rankBoardOffsetY = clamp(json.get("rank_board_offset_y").getAsDouble(), 0.0, 1.0);

            // Channels are clamped to 0..255 just as in setCustomBoosterColor().
            if (json.has("custom_booster_color_r"))
                customBoosterColorR = clampInt(json.get("custom_booster_color_r").getAsInt());
            if (json.has("custom_booster_color_g"))
                customBoosterColorG = clampInt(json.get("custom_booster_color_g").getAsInt());
            if (json.has("custom_booster_color_b"))
                customBoosterColorB = clampInt(json.get("custom_booster_color_b").getAsInt());

            // The resolution values are taken as stored, with no clamping.
            if (json.has("res_ratio_x")) resRatioX = json.get("res_ratio_x").getAsFloat();
            if (json.has("res_ratio_y")) resRatioY = json.get("res_ratio_y").getAsFloat();
            if (json.has("res_h"))       resH      = json.get("res_h").getAsInt();

        } catch (IOException e) {
            // A read failure is only logged, and any fields already assigned before the failure
            // keep their new values.
            LOGGER.error("설정 파일 로드 실패", e);
        } catch (RuntimeException e) {
            // A syntax error, a root that is not an object, or a value of the wrong type, such as
            // text where a number is expected, lands here. resetToDefaults() then also saves,
            // which overwrites the file with defaults.
            LOGGER.error("설정 파일이 손상되어 기본값으로 대체합니다.", e);
            resetToDefaults();
        }
    }

    // While a batch is open, save() only marks a pending write
    private static int batchDepth = 0;
    /**
     * Set only by save() while batchDepth is above zero, and cleared just before the deferred
     * write.
     */
    private static boolean pendingSave = false;

    /**
     * Batches nest, and each call needs a matching endBatch() or endAllBatches() before anything
     * is written.
     */
    public static void beginBatch() { batchDepth++; }

    /**
     * Never drops below zero, and writes only when the outermost batch closes with a pending save.
     * For example begin, begin, set, end does not write yet, and the final end writes once.
     */
    public static void endBatch() {
        if (batchDepth > 0) batchDepth--;
        if (batchDepth == 0 && pendingSave) { pendingSave = false; save(); }
    }

    /**
     * Closes every open batch at once, whatever the depth, and writes if anything was deferred.
     */
    public static void endAllBatches() {
        batchDepth = 0;
        if (pendingSave) { pendingSave = false; save(); }
    }

    /**
     * Each write serializes every setting into a new object and replaces the file contents. An I/O
     * failure is only logged, and the in-memory values stay as they were.
     */
    public static void save() {
        if (batchDepth > 0) { pendingSave = true; return; }
        try {
            CONFIG_FILE.getParentFile().mkdirs();

            JsonObject json = new JsonObject();
            json.addProperty("design_style",          currentDesignStyle.getId());
            json.addProperty("other_ui_design_style",  otherUiDesignStyle.getId());
            json.addProperty("hide_invisible_entities", hideInvisibleEntities);
            json.addProperty("use_gauge_smoother",      useGaugeSmoother);
            json.addProperty("text_display_mode",       textDisplayMode.name());
            json.addProperty("booster_gauge_scale",    boosterGaugeScale);
            json.addProperty("lap_timer_scale",        lapTimerScale);
            json.addProperty("rank_board_scale",       rankBoardScale);
            json.addProperty("booster_gauge_rotation", boosterGaugeRotation);
            json.addProperty("lap_timer_rotation",     lapTimerRotation);
            json.addProperty("rank_board_rotation",    rankBoardRotation);
            json.addProperty("speedometer_offset_x",  speedometerOffsetX);
            json.addProperty("speedometer_offset_y",  speedometerOffsetY);
            json.addProperty("lap_timer_offset_x",    lapTimerOffsetX);
            json.addProperty("lap_timer_offset_y",    lapTimerOffsetY);
            json.addProperty("rank_board_offset_x",   rankBoardOffsetX);
            json.addProperty("rank_board_offset_y",   rankBoardOffsetY);
            json.addProperty("custom_booster_color_r", customBoosterColorR);
            json.addProperty("custom_booster_color_g", customBoosterColorG);
            json.addProperty("custom_booster_color_b", customBoosterColorB);
            json.addProperty("res_ratio_x", resRatioX);
            json.addProperty("res_ratio_y", resRatioY);
            json.addProperty("res_h",       resH);

            try (Writer writer = Files.newBufferedWriter(CONFIG_FILE.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(json, writer);
            }
        } catch (IOException e) {
            LOGGER.error("설정 파일 저장 실패", e);
        }
    }

    /**
     * Returns min when v is below min and max when v is above max, so clamp(2.5, 0.5, 2.0) is 2.0.
     */
    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Keeps a color channel in 0..255.
     */
    private static int clampInt(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /**
     * Keeps a smoothing level in 0..2.
     */
    private static int clampSmoother(int v) {
        return Math.max(0, Math.min(2, v));
    }

    public static float getResRatioX() {
        return resRatioX;
    }

    public static float getResRatioY() {
        return resRatioY;
    }

    public static int   getResH()      {
        return resH;
    }

    /**
     * The values are stored as given; zero or a negative value in any of the three makes
     * hasResolutionSet() false.
     */
    public static void setResolution(float ratioX, float ratioY, int h) {
        resRatioX = ratioX;
        resRatioY = ratioY;
        resH      = h;
        save();
    }

    public static boolean hasResolutionSet() {
        return resRatioX > 0 && resRatioY > 0 && resH > 0;
    }

    /**
     * Width is the height times the ratio: with ratios 16 and 9 and a height of 1080, 1080 * 16 /
     * 9 rounds to 1920. A non-positive Y ratio returns 0 instead of dividing.
     */
    public static int calcResWidth() {
        if (resRatioY <= 0) return 0;
        return Math.round(resH * (resRatioX / resRatioY));
    }

    public static int calcResHeight() {
        return resH;
    }
}
