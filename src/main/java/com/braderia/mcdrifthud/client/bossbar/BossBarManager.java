package com.braderia.mcdrifthud.client.bossbar;

import net.fabricmc.api.Environment;

/**
 * Detecta a bossbar "TEAM NITRO" e mantém o estado de team mode (TN).
 */
@Environment(net.fabricmc.api.EnvType.CLIENT)
public class BossBarManager {

    private static final String TEAM_NITRO_MARKER = "TEAM NITRO";

    // Estado compartilhado entre threads (volatile)
    private static volatile BossBarData teamNitroBar = null;
    private static volatile boolean teamMode = false;

    // Referência à última coleção de bossbars capturada; lida por pollTeamState e currentBars.
    private static volatile java.util.Map<java.util.UUID, net.minecraft.class_345> capturedBossBars = null;

    @Environment(net.fabricmc.api.EnvType.CLIENT)
    public record BossBarData(
            String name,
            float progress,
            net.minecraft.class_1259.class_1260 color,
            java.util.UUID uuid
    ) {
        @Override
        @org.jetbrains.annotations.NotNull
        public String toString() {
            // Progress is printed as a percentage with one decimal, e.g. 0.425 becomes "42.5%".
            return String.format("%s: %.1f%% [%s]", name, progress * 100f, color);
        }
    }

    public static boolean isTeamNitroBar(String name) {
        // Case-sensitive substring match, so any title containing the marker counts; a null name
        // never does.
        return name != null && name.contains(TEAM_NITRO_MARKER);
    }

    /**
     * Extrai os dados da primeira barra "TEAM NITRO" das bossbars recebidas
     * e atualiza o estado de team mode.
     */
    public static void updateFromBars(java.util.Map<java.util.UUID, net.minecraft.class_345> bars) {
        BossBarData foundTeamBar = null;

        for (java.util.Map.Entry<java.util.UUID, net.minecraft.class_345> entry : bars.entrySet()) {
            net.minecraft.class_345 bar = entry.getValue();
            String name = bar.method_5414().getString();

            // Only the first match in the map's iteration order is kept; later matching bars are
            // ignored.
            if (foundTeamBar == null && isTeamNitroBar(name)) {
                foundTeamBar = new BossBarData(
                        name,
                        bar.method_5412(),
                        bar.method_5420(),
                        entry.getKey()
                );
            }
        }

        teamNitroBar = foundTeamBar;
        teamMode = foundTeamBar != null;
    }

    public static void clearBars() {
        teamNitroBar = null;
        teamMode = false;
    }

    public static BossBarData getTeamNitroBar() {
        return teamNitroBar;
    }

    public static boolean isTeamMode() {
        return teamMode;
    }

    /**
     * Armazena a referência à coleção atual de bossbars (sem cópia).
     * A leitura acontece em {@link #pollTeamState()}.
     */
    public static void captureBossBars(java.util.Map<java.util.UUID, net.minecraft.class_345> bars) {
        capturedBossBars = bars;
    }

    /**
     * Extrai o estado TN do último snapshot, notifica
     * {@link com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererLite}
     * e atualiza o estado da barra via {@link #updateFromBars}.
     */
    public static void pollTeamState() {
        // Read the volatile field once so the null check and the loop use the same map even if
        // captureBossBars replaces it.
        java.util.Map<java.util.UUID, net.minecraft.class_345> bars = capturedBossBars;
        // A null or empty map means no team bar: the renderer gets false with 0 progress and the
        // state is cleared.
        if (bars == null || bars.isEmpty()) {
            com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererLite.notifyTeamNitroBossBar(false, 0f);
            clearBars();
            return;
        }
        boolean hasTN = false;
        float tnProgress = 0f;
        // This loop keeps the last matching bar's progress, while updateFromBars keeps the first,
        // so with several matching bars the two can differ.
        for (net.minecraft.class_345 bar : bars.values()) {
            if (isTeamNitroBar(bar.method_5414().getString())) {
                hasTN = true;
                tnProgress = bar.method_5412();
            }
        }
        com.braderia.mcdrifthud.client.tachometer.engine.TachometerRendererLite.notifyTeamNitroBossBar(hasTN, tnProgress);
        updateFromBars(bars);
    }

    /**
     * Retorna o snapshot atual (referência interna, sem cópia) ou um mapa vazio.
     */
    public static java.util.Map<java.util.UUID, net.minecraft.class_345> currentBars() {
        java.util.Map<java.util.UUID, net.minecraft.class_345> bars = capturedBossBars;
        // Never returns null; Map.of() is an immutable empty map.
        return bars != null ? bars : java.util.Map.of();
    }
}
