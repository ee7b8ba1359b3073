/*
 * Immutable snapshot of the kart HUD values (speed, riding flag, engine kind, booster type, nitro
 * count, drift flag, two gauges, team mode), built only through the nested Builder. The private
 * constructor copies every Builder field into a final field, so a built instance never changes
 * afterwards. Builder defaults act as "no data" markers: -1 for speed, engine type and nitro
 * count, false for the flags, null gauges and "NITRO" for the booster. empty() is simply a Builder
 * with nothing set, and speed is exposed only in clamped form.
 */
package com.braderia.mcdrifthud.client.data;

import com.braderia.mcdrifthud.client.telemetry.ActionbarHUDParser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * HUD 렌더러가 읽는 읽기 전용 상태 스냅샷
 *
 *  - 상태 수집은 {@link HudDataStore#poll(net.minecraft.class_310)}가 담당
 *  - 렌더러는 {@link HudDataStore#current()}로 현재 스냅샷을 읽는다
 */
@Environment(EnvType.CLIENT)
public final class HudData {

    /**
     * May hold the -1 default when unknown; there is no raw getter, so readers only see it through
     * getSpeedClamped.
     */
    private final int speed;
    private final boolean riding;
    private final int engineType;
    private final boolean vanillaEngine;
    private final boolean f1Engine;
    private final String boosterType;
    private final int nitroCount;
    private final boolean drifting;
    /**
     * Both gauges stay null unless the builder was given one, so readers must handle null.
     */
    private final ActionbarHUDParser.GaugeData leftGauge;
    private final ActionbarHUDParser.GaugeData rightGauge;
    private final boolean teamMode;

    /**
     * Values are read from the builder once, here; setter calls on the same builder after build()
     * do not reach this snapshot.
     */
    private HudData(Builder builder) {
        this.speed = builder.speed;
        this.riding = builder.riding;
        this.engineType = builder.engineType;
        this.vanillaEngine = builder.vanillaEngine;
        this.f1Engine = builder.f1Engine;
        this.boosterType = builder.boosterType;
        this.nitroCount = builder.nitroCount;
        this.drifting = builder.drifting;
        this.leftGauge = builder.leftGauge;
        this.rightGauge = builder.rightGauge;
        this.teamMode = builder.teamMode;
    }

    public boolean isRiding() { return riding; }
    public int getEngineType() { return engineType; }
    public boolean isVanillaEngine() { return vanillaEngine; }
    public boolean isF1Engine() { return f1Engine; }
    public String getBoosterType() { return boosterType; }
    public int getNitroCount() { return nitroCount; }
    public boolean isDrifting() { return drifting; }
    public ActionbarHUDParser.GaugeData getLeftGauge() { return leftGauge; }
    public ActionbarHUDParser.GaugeData getRightGauge() { return rightGauge; }
    public boolean isTeamMode() { return teamMode; }

    /**
     * 음수 방어가 적용된 속도
     */
    public int getSpeedClamped() {
        // Maps the -1 "unknown" default and any other negative to 0, e.g. -1 gives 0 and 120 stays
        // 120.
        return Math.max(0, speed);
    }

    // ── Builder ────────────────────────────────────────────

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a new instance each call carrying only the Builder defaults: not riding, -1
     * speed/engine/nitro, null gauges.
     */
    public static HudData empty() {
        return new Builder().build();
    }

    @Environment(EnvType.CLIENT)
    public static final class Builder {
        /**
         * -1 marks "not set" for the numeric fields; getSpeedClamped turns the speed sentinel into
         * 0.
         */
        private int speed = -1;
        private boolean riding = false;
        private int engineType = -1;
        private boolean vanillaEngine = false;
        private boolean f1Engine = false;
        /**
         * A non-null default, so getBoosterType returns null only if a caller passes null
         * explicitly.
         */
        private String boosterType = "NITRO";
        private int nitroCount = -1;
        private boolean drifting = false;
        private ActionbarHUDParser.GaugeData leftGauge = null;
        private ActionbarHUDParser.GaugeData rightGauge = null;
        private boolean teamMode = false;

        public Builder speed(int value) { this.speed = value; return this; }
        public Builder riding(boolean value) { this.riding = value; return this; }
        public Builder engineType(int value) { this.engineType = value; return this; }
        public Builder vanillaEngine(boolean value) { this.vanillaEngine = value; return this; }
        public Builder f1Engine(boolean value) { this.f1Engine = value; return this; }
        public Builder boosterType(String value) { this.boosterType = value; return this; }
        public Builder nitroCount(int value) { this.nitroCount = value; return this; }
        public Builder drifting(boolean value) { this.drifting = value; return this; }
        public Builder leftGauge(ActionbarHUDParser.GaugeData value) { this.leftGauge = value; return this; }
        public Builder rightGauge(ActionbarHUDParser.GaugeData value) { this.rightGauge = value; return this; }
        public Builder teamMode(boolean value) { this.teamMode = value; return this; }

        /**
         * Can be called repeatedly; each call yields a separate snapshot of the builder's current
         * values.
         */
        public HudData build() {
            return new HudData(this);
        }
    }
}
