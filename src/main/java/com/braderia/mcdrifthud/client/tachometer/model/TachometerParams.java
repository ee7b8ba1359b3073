/*
 * Carries one frame of tachometer inputs: speed, booster state and gauge, drift flag, two rows of
 * ability slots, an engine badge, gauge colour and a decimal-speed flag. Callers set only the
 * values they need on a Builder, whose field initializers supply the rest. build() passes the
 * builder to the private constructor, which copies each field, and the instance then offers only
 * read accessors.
 */
package com.braderia.mcdrifthud.client.tachometer.model;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * タコメーターの描画パラメータ。
 *
 * <p>引数の取り違えを避けるため、呼び出し側は {@link #builder()} で名前付きに組み立てる。
 * 各枠のデータは {@link AbilityData} として共通枠・固有枠ごとに保持し、
 * インデックスの意味は {@code TachoSlots} に集約されている。</p>
 */
@Environment(EnvType.CLIENT)
public final class TachometerParams {

    /**
     * Length of both slot arrays, so slot indexes given to common(int) and unique(int), on the
     * builder or here, must lie in 0..9 or the array access throws.
     */
    private static final int SLOT_COUNT = 10;

    private final float speed;
    private final int boosterState;
    private final boolean drifting;
    private final BoosterData booster;
    private final AbilityData[] common;
    private final AbilityData[] unique;
    private final String engineName;
    private final int engineColor;
    private final int gaugeColor;
    private final boolean decimalSpeed;

    private TachometerParams(Builder b) {
        this.speed = b.speed;
        this.boosterState = b.boosterState;
        this.drifting = b.drifting;
        this.booster = b.booster;
        // The built object keeps the same array instances as its builder, so a slot written on the
        // builder after build() also shows through common(i) and unique(i).
        this.common = b.common;
        this.unique = b.unique;
        this.engineName = b.engineName;
        this.engineColor = b.engineColor;
        this.gaugeColor = b.gaugeColor;
        this.decimalSpeed = b.decimalSpeed;
    }

    public float speed() { return speed; }
    public int boosterState() { return boosterState; }
    public boolean drifting() { return drifting; }
    public BoosterData booster() { return booster; }
    /** 共通枠{@code i}（{@code TachoSlots.COMMON_*}）のデータ。未設定は {@link AbilityData#NONE}。 */
    public AbilityData common(int i) { return common[i]; }
    /** 固有枠{@code i}（{@code TachoSlots.UNIQUE_*}）のデータ。未設定は {@link AbilityData#NONE}。 */
    public AbilityData unique(int i) { return unique[i]; }
    public String engineName() { return engineName; }
    public int engineColor() { return engineColor; }
    public int gaugeColor() { return gaugeColor; }
    public boolean decimalSpeed() { return decimalSpeed; }

    /**
     * Each call returns a fresh builder with every slot set to AbilityData.NONE, so an unset slot
     * reads as not owned rather than null.
     */
    public static Builder builder() { return new Builder(); }

    /** 各枠は生成時に {@link AbilityData#NONE} で埋められる。 */
    @Environment(EnvType.CLIENT)
    public static final class Builder {
        private float speed = 0f;
        private int boosterState = 0;
        private boolean drifting = false;
        /**
         * Defaults to BoosterData.EMPTY, so booster() is non-null unless null is passed to
         * booster(BoosterData).
         */
        private BoosterData booster = BoosterData.EMPTY;
        // 共通 枠0=ドラフト / 枠1=チームブースター / 枠2=瞬間ブースト
        // 固有 枠0=主ゲージ / 枠1=フュージョン / 枠2=ギアクラスター
        private final AbilityData[] common = emptySlots();
        private final AbilityData[] unique = emptySlots();
        /**
         * Stays null until engineBadge is called, and engineName() then returns null.
         */
        private String engineName = null;
        private int engineColor = 0xFFFFFFFF;
        private int gaugeColor = 0xFF66C5FF;
        private boolean decimalSpeed = false;

        /**
         * Creates a new array for each builder, so slot writes on one builder never reach another;
         * every entry holds the single shared NONE instance.
         */
        private static AbilityData[] emptySlots() {
            AbilityData[] s = new AbilityData[SLOT_COUNT];
            Arrays.fill(s, AbilityData.NONE);
            return s;
        }

        public Builder speed(float v) { this.speed = v; return this; }
        public Builder boosterState(int v) { this.boosterState = v; return this; }
        public Builder drifting(boolean v) { this.drifting = v; return this; }
        public Builder booster(BoosterData v) { this.booster = v; return this; }
        public BoosterData booster() { return booster; }

        /**
         * A slot outside 0..9 throws ArrayIndexOutOfBoundsException, and writing the same slot
         * twice keeps the last value.
         */
        public Builder common(int slot, AbilityData v) { this.common[slot] = v; return this; }
        public Builder unique(int slot, AbilityData v) { this.unique[slot] = v; return this; }

        /**
         * Name and colour are set in one call; without it the colour keeps its initial value.
         */
        public Builder engineBadge(String name, int color) {
            this.engineName = name;
            this.engineColor = color;
            return this;
        }

        public Builder gaugeColor(int v) { this.gaugeColor = v; return this; }
        public Builder decimalSpeed(boolean v) { this.decimalSpeed = v; return this; }

        public TachometerParams build() { return new TachometerParams(this); }
    }
}
