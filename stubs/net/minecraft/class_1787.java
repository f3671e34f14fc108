package net.minecraft;

/** Stand-in for Minecraft's FishingRodItem: its use casts a hook, or reels the cast one in and takes the damage it returns. */
public class class_1787 extends class_1792 {
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 rod = user.method_5998(hand);
        // Casts on the client too, unlike Minecraft.
        if (user.field_7513 == null) new class_1536(user, world);
        else rod.method_7970(user.field_7513.method_6957(rod), user, hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
        return class_1271.method_22427(rod);
    }
}
