// Stand-in for Minecraft's ClientPlayerEntity (class_746): the local player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    private final class_310 client;
    /** networkHandler */
    public final class_634 field_3944;

    public class_746(class_310 client, class_634 networkHandler, GameProfile profile) {
        super(profile);
        this.client = client;
        this.field_3944 = networkHandler;
    }

    /** sendMessage(message, overlay): to the actionbar or into chat. */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) client.field_1705.method_1758(message, false);
        else client.field_1705.addChatMessage(message);
    }
}
