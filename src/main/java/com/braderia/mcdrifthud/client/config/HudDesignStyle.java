/*
 * Lists the selectable HUD design styles, each pairing a display label with the lowercase id that
 * HudConfigManager writes to and reads from its JSON file.
 */
package com.braderia.mcdrifthud.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum HudDesignStyle {
    MCRIDER("마크라이더", "mcrider"),
    ORIGINAL("원작", "original"),
    VANILLA("바닐라", "vanilla");

    private final String displayName;
    private final String id;

    HudDesignStyle(String displayName, String id) {
        this.displayName = displayName;
        this.id          = id;
    }

    public String getDisplayName() {
        return displayName;
    }
    public String getId() {
        return id;
    }

    public boolean isOriginal() {
        return this == ORIGINAL;
    }

    /**
     * This is an exact, case-sensitive match on the id, and a null id matches no constant.
     */
    public static HudDesignStyle fromId(String id) {
        for (HudDesignStyle style : values()) {
            if (style.id.equals(id)) return style;
        }
        return MCRIDER; // 알 수 없는 ID → 기본값
    }
}
