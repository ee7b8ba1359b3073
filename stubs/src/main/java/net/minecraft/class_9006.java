// Stand-in for Minecraft's ScoreboardScoreResetS2CPacket (class_9006).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** (scoreHolderName, objectiveName): a null objective resets the holder in every objective. */
public record class_9006(String comp_2120, @Nullable String comp_2121) {}
