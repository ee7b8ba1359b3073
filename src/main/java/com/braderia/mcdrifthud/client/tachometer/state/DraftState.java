package com.braderia.mcdrifthud.client.tachometer.state;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * ドラフト状態の共有保持。
 *
 * <p>3状態:</p>
 * <ul>
 *   <li>0 = なし</li>
 *   <li>1 = チャージ中</li>
 *   <li>2 = ドラフト発動中</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class DraftState {
    private DraftState() {}

    /** 現在のドラフト状態 (0=なし, 1=チャージ中, 2=発動中) */
    private static volatile int draftState = 0;

    /**
     * ドラフト状態を更新する。
     *
     * @param state 0=なし, 1=チャージ中, 2=発動中
     */
    public static void setDraftState(int state) {
        // The field is volatile, so a write on one thread is seen by readers on another without
        // locking. Values outside 0 to 2 are stored as given; isDraftActive is true only for 2.
        draftState = state;
    }

    /** ドラフトがアクティブ（状態2）か */
    public static boolean isDraftActive() { return draftState == 2; }

    /** 現在のドラフト状態を返す (0=なし, 1=チャージ中, 2=発動中) */
    public static int getDraftState() { return draftState; }
}
