// Stand-in for Minecraft's ScoreboardScoreUpdateS2CPacket (class_2757).
package net.minecraft;

import java.util.Optional;

/** (scoreHolderName, objectiveName, score, display, numberFormat) */
public record class_2757(String comp_2122, String comp_2123, int comp_2124, Optional<class_2561> comp_2125, Optional<class_9022> comp_2126) {}
