/*
 * Maps the integer engine code sent by the server to a fixed profile: display name and colour, the
 * renderer to draw with, fallback and gear flags, gear count, XP-bar flag and speed multiplier. A
 * static map is built once when the class loads and resolves codes to constants. Any code with no
 * constant resolves to UNKNOWN, so the lookup never returns null. Every constant without a
 * renderer also sets the vanilla-fallback flag, so hasRenderer and isVanillaFallback always give
 * opposite answers.
 */
package com.braderia.mcdrifthud.client.config;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Identidade canônica única de engine do tachometer.
 * 
 * Reúne:
 *   - Valor bruto recebido do servidor (realValue)
 *   - Nome de exibição (displayName)
 *   - Cor de exibição (displayColor)
 *   - Renderer a usar (rendererKind)
 *   - Flags de comportamento (isVanilla, isGear, hasXp, multiplier)
 */
@Environment(EnvType.CLIENT)
public enum EngineKind {
    // Engines 0-7
    X(0, "X", 0xFF0095B3, OriginalRendererEngine.X,
            false, false, -1, false, 1.0F),
    EX(1, "EX", 0xFF8E2121, OriginalRendererEngine.EX,
            false, false, -1, false, 1.0F),
    JIU(2, "JIU", 0xFF55FFFF, OriginalRendererEngine.JIU,
            false, false, -1, false, 1.0F),
    /**
     * NEW draws with the HT renderer. Renderers are shared across codes (PRO and SR also use Z7,
     * RX uses X, KEY uses JIU), so rendererKind does not identify a single constant.
     */
    NEW(3, "NEW", 0xFF495B24, OriginalRendererEngine.HT,
            false, false, -1, false, 1.0F),
    Z7(4, "Z7", 0xFFE06101, OriginalRendererEngine.Z7,
            false, false, -1, false, 1.0F),
    V1(5, "V1", 0xFFFFFFFF, OriginalRendererEngine.V1,
            false, false, -1, true, 1.0F),
    A2(6, "A2", 0xFFFFFF00, OriginalRendererEngine.A2,
            false, false, -1, false, 1.0F),
    /**
     * This is the only constant whose speedMultiplier is not 1.0. For example, a speed of 10 times
     * 2.59065 gives about 25.9.
     */
    LEGACY_1_0(7, "1.0", 0xFFAAAAAA, null,
            true, false, -1, false, 2.59065F),

    // Engines 8-11 (PRO/SR usam o renderer Z7)
    PRO(8, "PRO", 0xFF0000FF, OriginalRendererEngine.Z7,
            false, false, -1, false, 1.0F),
    RUSH_PLUS(9, "RUSH+", 0xFF00FF00, OriginalRendererEngine.RUSH_PLUS,
            false, false, -1, true, 1.0F),
    CHARGE(10, "CHARGE", 0xFF7300FF, OriginalRendererEngine.CHARGE,
            false, false, -1, true, 1.0F),
    SR(11, "SR", 0xFFFF00FF, OriginalRendererEngine.Z7,
            false, false, -1, false, 1.0F),

    // Engines 1000+ (MK usa fallback rendering, sem renderer custom)
    N1(1000, "N1", 0xFFFF57DB, OriginalRendererEngine.N1,
            false, false, -1, false, 1.0F),
    RX(1001, "RX", 0xFFBB6D00, OriginalRendererEngine.X,
            false, false, -1, false, 1.0F),
    KEY(1002, "KEY", 0xFF55FFFF, OriginalRendererEngine.JIU,
            false, false, -1, false, 1.0F),
    MK(1003, "MK", 0xFFFF0000, null,
            true, false, -1, false, 1.0F),

    // Boat (sem renderer, fallback)
    BOAT(1004, "BOAT", 0xFFFFFF55, null,
            true, false, -1, false, 1.0F),

    // Sem renderer; GEAR/F1/RALLY suportam múltiplas marchas
    GEAR(1005, "GEAR", 0xFFAAAAAA, null,
            true, true, 6, false, 1.0F),
    /**
     * Only the gear-style constants have a real maxGear (GEAR 6, F1 8, RALLY 5). Every other
     * constant uses -1 to mean it has no gears.
     */
    F1(1006, "F1", 0xFFFF0000, null,
            true, true, 8, false, 1.0F),
    RALLY(1007, "RALLY", 0xFF856750, null,
            true, true, 5, false, 1.0F),
    DS(1008, "DS", 0xFFFF0000, null,
            true, false, -1, false, 1.0F),

    // Fallback (quando valor não existe)
    UNKNOWN(-2, null, 0xFFFFFFFF, null,
            true, false, -1, false, 1.0F);

    /**
     * Used as the key in BY_VALUE, so codes must stay unique. If two constants shared a code, the
     * later one would overwrite the earlier one in the map.
     */
    private final int realValue;
    private final String displayName;
    /**
     * Every constant writes its colour with FF in the top byte.
     */
    private final int displayColor;
    private final OriginalRendererEngine rendererKind;

    /**
     * True for exactly the constants whose rendererKind is null.
     */
    private final boolean isVanillaFallback;
    private final boolean isGearStyle;

    private final int maxGear;

    private final boolean showXpBarInLite;

    /** Multiplicador de velocidade (1.0 = sem modificação, 2.59 = +159%, etc). */
    private final float speedMultiplier;

    // Lookup O(1) por realValue (populado no static block)
    private static final Map<Integer, EngineKind> BY_VALUE = new HashMap<>();

    static {
        for (EngineKind e : values()) {
            // UNKNOWN is left out of the map. It is reached only through the null fallback in
            // fromRealValue, and that fallback also handles UNKNOWN's own code, -2.
            if (e != UNKNOWN) {
                BY_VALUE.put(e.realValue, e);
            }
        }
    }

    EngineKind(
            int realValue,
            String displayName,
            int displayColor,
            OriginalRendererEngine rendererKind,
            boolean isVanillaFallback,
            boolean isGearStyle,
            int maxGear,
            boolean showXpBarInLite,
            float speedMultiplier
    ) {
        this.realValue = realValue;
        this.displayName = displayName;
        this.displayColor = displayColor;
        this.rendererKind = rendererKind;
        this.isVanillaFallback = isVanillaFallback;
        this.isGearStyle = isGearStyle;
        this.maxGear = maxGear;
        this.showXpBarInLite = showXpBarInLite;
        this.speedMultiplier = speedMultiplier;
    }

    // ──────────────────── Lookup ────────────────────

    /** Lookup O(1) via HashMap (populado no static block). */
    public static EngineKind fromRealValue(int realValue) {
        // A code with no constant, such as 12 or 999, is not found in the map and gives UNKNOWN.
        EngineKind e = BY_VALUE.get(realValue);
        return e != null ? e : UNKNOWN;
    }

    // ──────────────────── Getters ────────────────────

    public int getRealValue() {
        return realValue;
    }

    public String getDisplayName() {
        // Returns null for UNKNOWN, the only constant created without a name.
        return displayName;
    }

    public int getDisplayColor() {
        return displayColor;
    }

    public OriginalRendererEngine getRendererKind() {
        return rendererKind;
    }

    /**
     * False for LEGACY_1_0, MK, BOAT, GEAR, F1, RALLY, DS and UNKNOWN.
     */
    public boolean hasRenderer() {
        return rendererKind != null;
    }

    public boolean isVanillaFallback() {
        return isVanillaFallback;
    }

    public boolean isGearStyle() {
        return isGearStyle;
    }

    public int getMaxGear() {
        return maxGear;
    }

    public boolean isShowXpBarInLite() {
        return showXpBarInLite;
    }

    public float getSpeedMultiplier() {
        return speedMultiplier;
    }
}
