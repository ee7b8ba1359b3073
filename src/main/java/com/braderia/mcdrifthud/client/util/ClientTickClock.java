/*
 * Counts client ticks and keeps the wall-clock gap between consecutive onTick calls, which other
 * code reads through public mutable static fields.
 */
package com.braderia.mcdrifthud.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ClientTickClock {

    private ClientTickClock() {}

    /** 누적 클라이언트 틱 수. reset()으로 0으로 돌아간다. */
    public static long elapsedTick = 0;
    /** 직전 틱과의 실측 간격(ms). 10~1000ms 범위의 값만 반영한다. */
    public static float msPerTick = 50f;
    private static long lastTickTimeMs = -1;

    public static void onTick() {
        long now = System.currentTimeMillis();
        // The -1 sentinel means the first tick after startup or reset only records the time.
        if (lastTickTimeMs > 0) {
            long d = now - lastTickTimeMs;
            // A gap outside 10–1000 ms, such as 3000 ms after a pause, keeps the previous
            // msPerTick.
            if (d >= 10 && d <= 1000) msPerTick = d;
        }
        lastTickTimeMs = now;
        elapsedTick++;
    }

    public static void reset() {
        elapsedTick = 0;
        msPerTick = 50f;
        lastTickTimeMs = -1;
    }
}
