package com.braderia.mcdrifthud.client.tachometer.state;

import com.braderia.mcdrifthud.client.config.EngineKind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * エンジン種別の整数値を受け取り、判定結果をキャッシュして公開する薄いアダプタ。
 *
 * <p>リセット時は {@link #injectEngineReal} に負の値を渡して呼ぶ。</p>
 */
@Environment(EnvType.CLIENT)
public class EngineKindTracker {
    /** vanillaEngine キャッシュ。別スレッドから読み取られるため volatile。 */
    private static volatile boolean vanillaEngine = false;
    /** f1Engine キャッシュ。別スレッドから読み取られるため volatile。 */
    private static volatile boolean f1Engine = false;

    /**
     * エンジン種別の整数値をキャッシュへ反映する。
     * {@link EngineKind#fromRealValue(int)} で enum に解釈し、各判定フラグへ振り分ける。
     *
     * @param realValue エンジン種別の整数値。負なら未取得としてフラグを解除する
     */
    public static void injectEngineReal(int realValue) {
        // A negative value means no reading yet. Both flags clear without calling fromRealValue.
        if (realValue < 0) {
            vanillaEngine = false;
            f1Engine = false;
            return;
        }
        EngineKind kind = EngineKind.fromRealValue(realValue);
        // These are two separate volatile writes. A reader on another thread can briefly see the
        // new vanilla flag alongside the old F1 flag.
        vanillaEngine = kind.isVanillaFallback();
        f1Engine = kind == EngineKind.F1;
    }

    /** 直近のエンジン種別が vanilla フォールバック扱いか判定する。 */
    public static boolean isVanillaEngine() {
        return vanillaEngine;
    }

    /** 直近のエンジン種別が F1 かを判定する。 */
    public static boolean isF1Engine() {
        return f1Engine;
    }
}
