package com.braderia.mcdrifthud.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Config runtime de tamanho/offset/rotação.
 * 
 * Fontes de valores atuais:
 * - boosterGaugeScale -> HudConfigManager.getBoosterGaugeScale()
 * - speedometerOffsetX/Y -> HudConfigManager.getSpeedometerOffsetX/Y()
 * - boosterGaugeRotation -> HudConfigManager.getBoosterGaugeRotation()
 */
@Environment(EnvType.CLIENT)
public record EngineDisplayConfig(
        double scale,
        double offsetX,
        double offsetY,
        double rotation
) {
    /**
     * Captura os valores atuais de scale/offsetX/offsetY/rotation do HudConfigManager.
     */
    public static EngineDisplayConfig fromSettings() {
        // Values are read once here, so the record is a snapshot and does not follow later
        // settings changes; call again to pick them up.
        return new EngineDisplayConfig(
                HudConfigManager.getBoosterGaugeScale(),
                HudConfigManager.getSpeedometerOffsetX(),
                HudConfigManager.getSpeedometerOffsetY(),
                HudConfigManager.getBoosterGaugeRotation()
        );
    }
}
