// Stand-in for Minecraft's PlayerEntity (class_1657): profile, abilities, inventory, XP progress,
// spectator state and chat messages.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1656 abilities = new class_1656();
    private final class_1661 inventory = new class_1661();
    /** experienceProgress */
    public float field_7510;
    private boolean spectator;

    public class_1657(GameProfile profile) {
        super(profile.getName());
        this.profile = profile;
    }

    /** getGameProfile() */
    public GameProfile method_7334() { return profile; }

    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    /** getAbilities() */
    public class_1656 method_31549() { return abilities; }

    /** getInventory() */
    public class_1661 method_31548() { return inventory; }

    @Override public class_1799 method_6047() { return inventory.method_7391(); }

    /** isSpectator() */
    public boolean method_7325() { return spectator; }

    public void setSpectator(boolean spectator) { this.spectator = spectator; }

    /** sendMessage(message, overlay): a player other than the local one receives nothing here. */
    public void method_7353(class_2561 message, boolean overlay) {}
}
