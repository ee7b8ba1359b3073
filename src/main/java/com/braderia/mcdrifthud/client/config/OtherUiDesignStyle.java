/*
 * Uses the same id scheme as HudDesignStyle for the setting stored under other_ui_design_style. An
 * unknown or null id falls back to MCRIDER, not to VANILLA, the first constant.
 */
package com.braderia.mcdrifthud.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum OtherUiDesignStyle {
	VANILLA("바닐라", "vanilla"),
	MCRIDER("마크라이더", "mcrider"),
	ORIGINAL("원작", "original");

	private final String displayName;
	private final String id;

	OtherUiDesignStyle(String displayName, String id) {
		this.displayName = displayName;
		this.id          = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getId() {
		return id;
	}

	public static OtherUiDesignStyle fromId(String id) {
		for (OtherUiDesignStyle style : values()) {
			if (style.id.equals(id)) return style;
		}
		return MCRIDER;
	}
}
