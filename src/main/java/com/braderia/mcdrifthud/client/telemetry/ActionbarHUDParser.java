/*
 * Reads a styled action bar message and publishes what it finds to ActionbarState: speed, engine
 * and booster type, boost count, two bar gauges, a slash color, and gear and ERS numbers.
 * parseActionBar first works on the flat string, using regexes for numbers and keyword checks to
 * guess the engine. It then walks the class_2561 tree with a ParseContext, finding gauge nodes by
 * color and counting their '|' bars with scanGauge. Which colors mark a gauge depends on the
 * engine guess, so the guess is made before the walk. Any exception in the parse is caught and
 * logged at most once per 10 seconds.
 */
package com.braderia.mcdrifthud.client.telemetry;

import com.braderia.mcdrifthud.client.config.EngineKind;

import java.util.Optional;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5251;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ActionBar 구조화 텍스트 기반 HUD 파서 (상태 보관은 {@link ActionbarState}).
 *
 * <p>색상 구분으로 구조화된 데이터를 파싱하여 HUD에 표시합니다.
 */
@Environment(EnvType.CLIENT)
public final class ActionbarHUDParser {
    private static final Logger LOGGER = LoggerFactory.getLogger("MCRiderHUD/Parser");

    private ActionbarHUDParser() {}

    /**
     * The lookbehind stops a match from starting inside a longer number or after a decimal point,
     * so "12345 km/h" gives no speed; group 2 is one optional decimal digit.
     */
    private static final Pattern SPEED_PATTERN =
            Pattern.compile("(?<![\\d.])(\\d{1,4})(?:\\.(\\d))?\\s*km\\s*/?\\s*h", Pattern.CASE_INSENSITIVE);
    /**
     * This and the count patterns below allow at most nine digits, so Integer.parseInt cannot
     * overflow.
     */
    private static final Pattern NITRO_COUNT_PATTERN =
            Pattern.compile("NITRO\\s*x\\s*(\\d{1,9})", Pattern.CASE_INSENSITIVE);
    private static final Pattern FUSION_COUNT_PATTERN =
            Pattern.compile("FUSION\\s*x\\s*(\\d{1,9})", Pattern.CASE_INSENSITIVE);
    private static final Pattern GEAR_NUMBER_PATTERN =
            Pattern.compile("GEAR\\s*\\[?(\\d{1,9})", Pattern.CASE_INSENSITIVE);
    private static final Pattern ERS_VALUE_PATTERN =
            Pattern.compile("ERS\\s*\\[(\\d{1,9})\\]", Pattern.CASE_INSENSITIVE);
    private static final Pattern OVT_VALUE_PATTERN =
            Pattern.compile("OVT\\s*\\[(\\d{1,9})\\]", Pattern.CASE_INSENSITIVE);

    /**
     * Time of the last logged parse error; it starts at 0, so the first failure is always logged.
     */
    private static long lastParseErrorLogMs = 0L;
    private static final long ERROR_LOG_INTERVAL_MS = 10000L;

    /**
     * Scratch state for one parse: the engine guess the walk filters by, and the first gauges it
     * assigns to left and right.
     */
    @Environment(EnvType.CLIENT)
    private static final class ParseContext {
        String engineType = null;
        GaugeData leftGauge = null;
        GaugeData rightGauge = null;
    }

    public static void parseActionBar(class_2561 actionBarText) {
        if (actionBarText == null) return;
        String fullText = actionBarText.getString();

        Matcher speedMatcher = SPEED_PATTERN.matcher(fullText);
        if (!speedMatcher.find()) return;
        // A message without a speed or without any marker keyword is ignored and leaves every
        // stored value untouched.
        if (!hasDashboardMarker(fullText)) return;

        // Slash color and gear text are cleared before each accepted message, so they keep a value
        // only when this message supplies one.
        ActionbarState.setSlashColor(0xFFFFFF);
        ActionbarState.setGearText(-1, -1, false);

        try {
            int speed = Integer.parseInt(speedMatcher.group(1));
            float decimal = -1f;
            if (speedMatcher.group(2) != null) {
                // "87.5 km/h" gives speed 87 and decimal 87.5; without a decimal digit the decimal
                // stays -1.
                decimal = speed + Integer.parseInt(speedMatcher.group(2)) / 10.0f;
            }
            ActionbarState.setSpeed(speed, decimal);

            String detectedEngine = null;
            String detectedBooster = "NITRO";
            // An engine kind already stored in ActionbarState takes priority; keywords decide only
            // when that kind is not gear style.
            EngineKind realKind = EngineKind.fromRealValue(ActionbarState.getRealEngineKind());
            if (realKind.isGearStyle()) {
                detectedEngine = realKind.getDisplayName();
            }
            if (detectedEngine == null) {
                // Order matters: ERS or OVT wins over everything, RALLY and GEAR count only
                // without NITRO or FUSION, and NITRO is called KRP when the speed has a decimal.
                // These checks are case-sensitive, while the regexes ignore case.
                if (fullText.contains("ERS") || fullText.contains("OVT")) {
                    detectedEngine = "F1";
                } else if (fullText.contains("RALLY") && !fullText.contains("NITRO") && !fullText.contains("FUSION")) {
                    detectedEngine = "RALLY";
                } else if (fullText.contains("GEAR") && !fullText.contains("NITRO") && !fullText.contains("FUSION")) {
                    detectedEngine = "GEAR";
                } else if (fullText.contains("FUSION")) {
                    detectedEngine = "KRP";
                    detectedBooster = "FUSION";
                } else if (fullText.contains("NITRO")) {
                    detectedEngine = (decimal >= 0) ? "KRP" : "NITRO";
                    detectedBooster = "NITRO";
                } else if (fullText.contains("TURBO")) {
                    detectedEngine = "TURBO";
                }
            }

            ParseContext ctx = new ParseContext();
            ctx.engineType = detectedEngine;
            parseTextRecursive(actionBarText, ctx, 0);

            boolean isGearEngine = "GEAR".equals(detectedEngine) || "F1".equals(detectedEngine) || "RALLY".equals(detectedEngine);
            // Without a count in this message, the previously stored count is kept.
            int nitroCount = ActionbarState.getLastNitroCount();

            // Engine data and gauges are written only when both gauges were found; otherwise the
            // engine type, booster, count and gauges from an earlier message remain.
            if (ctx.leftGauge != null && ctx.rightGauge != null) {
                if (!isGearEngine) {
                    // FUSION xN is tried first and also switches the booster to FUSION; gear
                    // engines never read a count here.
                    Matcher fm = FUSION_COUNT_PATTERN.matcher(fullText);
                    if (fm.find()) {
                        nitroCount = Integer.parseInt(fm.group(1));
                        detectedBooster = "FUSION";
                    } else {
                        Matcher nm = NITRO_COUNT_PATTERN.matcher(fullText);
                        if (nm.find()) nitroCount = Integer.parseInt(nm.group(1));
                    }
                }
                ActionbarState.setEngineData(detectedEngine, detectedBooster, nitroCount);
                ActionbarState.setGauges(ctx.leftGauge, ctx.rightGauge, System.currentTimeMillis());
            }

            if (isGearEngine) {
                int gearNumber = -1;
                int ersValue = -1;
                boolean ersIsOvt = false;

                // The optional '[' lets both "GEAR 3" and "GEAR [3]" give 3; for F1, ERS is
                // preferred over OVT and ersIsOvt records which one was read.
                Matcher gm = GEAR_NUMBER_PATTERN.matcher(fullText);
                if (gm.find()) gearNumber = Integer.parseInt(gm.group(1));

                if ("F1".equals(detectedEngine)) {
                    Matcher em = ERS_VALUE_PATTERN.matcher(fullText);
                    Matcher om = OVT_VALUE_PATTERN.matcher(fullText);
                    if (em.find()) {
                        ersValue = Integer.parseInt(em.group(1));
                    } else if (om.find()) {
                        ersValue = Integer.parseInt(om.group(1));
                        ersIsOvt = true;
                    }
                }

                ActionbarState.setGearText(gearNumber, ersValue, ersIsOvt);
            }
        } catch (Exception e) {
            // Values set before the failure, such as the speed, keep their new values.
            logParseFailure(e);
        }
    }

    /**
     * Plain substring checks; a '|' anywhere in the text is enough.
     */
    private static boolean hasDashboardMarker(String fullText) {
        return fullText.contains("|")
                || fullText.contains("NITRO")
                || fullText.contains("TURBO")
                || fullText.contains("FUSION")
                || fullText.contains("GEAR")
                || fullText.contains("RALLY")
                || fullText.contains("ERS")
                || fullText.contains("OVT");
    }

    private static void logParseFailure(Exception e) {
        long now = System.currentTimeMillis();
        if (now - lastParseErrorLogMs < ERROR_LOG_INTERVAL_MS) return;
        lastParseErrorLogMs = now;
        LOGGER.error("ActionBar 파싱 오류 (이후 {}초간 동일 로그 생략)", ERROR_LOG_INTERVAL_MS / 1000, e);
    }

    /**
     * Delegates to ActionbarState; resetData clears per-message data only, not engine attributes.
     */
    public static void resetData() { ActionbarState.resetParseData(); }
    public static int getEngineType() { return ActionbarState.getCachedEngineType(); }
    public static int getDualBoostState() { return ActionbarState.getCachedDualBoostState(); }
    public static int getInstantBoost() { return ActionbarState.getCachedInstantBoost(); }
    public static boolean isDrifting() { return ActionbarState.isCachedDrifting(); }

    private static void parseTextRecursive(class_2561 text, ParseContext ctx, int depth) {
        // The root is depth 0, so nodes down to depth 5 are read and deeper ones are skipped.
        if (text == null || depth > 5) return;

        String content = text.getString();
        class_2583 style = text.method_10866();
        Integer color = (style.method_10973() != null) ? Integer.valueOf(style.method_10973().method_27716()) : null;

        // Nodes are visited parent first, so a later "//" node with a color overwrites the slash
        // color set by an earlier one.
        if (content.contains("//") && color != null) {
            ActionbarState.setSlashColor(color);
        }

        // Gauge colors depend on the engine guess: gold for NITRO, TURBO and KRP, and green for
        // the left and yellow or red for the right with GEAR, F1 and RALLY. With a null guess no
        // gauge is found.
        boolean isGearEngine = "GEAR".equals(ctx.engineType) || "F1".equals(ctx.engineType) || "RALLY".equals(ctx.engineType);
        boolean isNitroEngine = "NITRO".equals(ctx.engineType) || "TURBO".equals(ctx.engineType) || "KRP".equals(ctx.engineType);

        boolean consumedSubtree = false;

        // The first gold gauge with bars fills left and the second fills right; a third is not
        // taken, and the walk still descends into method_10855 of that node.
        if (isNitroEngine && content.contains("|") && color != null && isGoldColor(color)) {
            GaugeData gauge = scanGauge(text, ActionbarHUDParser::isGoldColor);
            if (gauge.total > 0) {
                if (ctx.leftGauge == null) {
                    ctx.leftGauge = gauge;
                    consumedSubtree = true;
                } else if (ctx.rightGauge == null) {
                    ctx.rightGauge = gauge;
                    consumedSubtree = true;
                }
            }
        } else if (isGearEngine && content.contains("|") && color != null && isGreenColor(color)) {
            GaugeData gauge = scanGauge(text, ActionbarHUDParser::isGreenColor);
            // Gear-style gauges need 20 to 35 bars in total, so a green node with 10 bars is
            // skipped and its method_10855 nodes are searched instead.
            if (gauge.total >= 20 && gauge.total <= 35 && ctx.leftGauge == null) {
                ctx.leftGauge = gauge;
                consumedSubtree = true;
            }
        } else if (isGearEngine && content.contains("|") && color != null
                && (isYellowColor(color) || isRedColor(color))) {
            GaugeData gauge = scanGauge(text,
                    rgb -> isYellowColor(rgb) || isRedColor(rgb));
            if (gauge.total >= 20 && gauge.total <= 35 && ctx.rightGauge == null) {
                ctx.rightGauge = gauge;
                consumedSubtree = true;
            }
        }

        // A node taken as a gauge is not walked further, so its bars cannot also land in a second
        // gauge.
        if (consumedSubtree) return;

        for (class_2561 sibling : text.method_10855()) {
            parseTextRecursive(sibling, ctx, depth + 1);
        }
    }

    /** 서브트리 전체를 한 번 순회하며 특정 색상 조건에 맞는 바를 카운트.
     *  노드 자체 색상을 상속할 수 있으므로 root 호출 시 색상 정보를 올바르게 반영. */
    private static GaugeData scanGauge(class_2561 node, IntPredicate isFilledColor) {
        int[] acc = new int[2]; // [filled, empty]
        // Bars in a piece with no color, or with a color failing the test, count as empty; six
        // gold bars then four gray give filled 6, empty 4, ratio 0.6. The array lets the lambda
        // add to both counters.
        node.method_27658((style, str) -> {
            int bars = countBars(str);
            if (bars > 0) {
                class_5251 tc = style.method_10973();
                if (tc != null && isFilledColor.test(tc.method_27716())) {
                    acc[0] += bars;
                } else {
                    acc[1] += bars;
                }
            }
            return Optional.empty();
        }, class_2583.field_24360);
        return new GaugeData(acc[0], acc[1]);
    }

    private static int countBars(String text) {
        if (text == null) return 0;
        int count = 0;
        for (char c : text.toCharArray()) if (c == '|') count++;
        return count;
    }

    /**
     * Example: 0xFFAA00 has r 255, g 170, b 0 and passes; bits above the low 24 are ignored.
     */
    private static boolean isGoldColor(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        return r >= 200 && g >= 150 && g <= 200 && b <= 50;
    }

    /**
     * 0x55FF55 passes: r 85, g 255, b 85.
     */
    private static boolean isGreenColor(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        return g >= 200 && r < 100 && b < 100;
    }

    /**
     * 0xFFFF55 passes: r 255, g 255, b 85. Gold and yellow overlap only when g is exactly 200, and
     * they are tested for different engine guesses.
     */
    private static boolean isYellowColor(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        return r >= 200 && g >= 200 && b < 100;
    }

    /**
     * 0xFF5555 passes: r 255, g 85, b 85.
     */
    private static boolean isRedColor(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        return r >= 200 && g < 100 && b < 100;
    }

    /**
     * Bar count of one gauge; ratio is filled over total, or 0 with no bars, so there is no
     * division by zero.
     */
    @Environment(EnvType.CLIENT)
    public static final class GaugeData {
        public final int filled;
        public final int empty;
        public final int total;
        public final float ratio;

        public GaugeData(int filled, int empty) {
            this.filled = filled;
            this.empty = empty;
            this.total = filled + empty;
            this.ratio = total > 0 ? (float) filled / total : 0f;
        }

        @Override
        public String toString() {
            // The ratio is printed as a percent with one decimal, so 0.6 shows as 60.0%.
            return String.format("Gauge[filled=%d, empty=%d, total=%d, ratio=%.1f%%]",
                    filled, empty, total, ratio * 100);
        }
    }
}
