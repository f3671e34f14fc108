package net.minecraft;

/** Stand-in for Minecraft's Item: a plain item's use does nothing. */
public class class_1792 {
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }
}
