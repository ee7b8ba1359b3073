package com.braderia.mcdrifthud.client.tachometer.model;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * タコ（能力ゲージ）の枠番号定数。
 */
@Environment(EnvType.CLIENT)
public final class TachoSlots {
    /**
     * Common and unique numbers overlap (both use 0 to 2). They index separate arrays, so a
     * constant must go only to its own accessor.
     */
    private TachoSlots() {}

    /** 共通枠0: ドラフト。 */
    public static final int COMMON_DRAFT = 0;
    /** 共通枠1: チームブースター。 */
    public static final int COMMON_TEAM_BOOST = 1;
    /** 共通枠2: 瞬間ブースト。 */
    public static final int COMMON_INSTANT_BOOST = 2;

    /** 固有枠0: 主ゲージ。 */
    public static final int UNIQUE_PRIMARY_GAUGE = 0;
    /** 固有枠1: フュージョン。 */
    public static final int UNIQUE_FUSION = 1;
    /** 固有枠2: ギアクラスター。 */
    public static final int UNIQUE_GEAR_CLUSTER = 2;
}
