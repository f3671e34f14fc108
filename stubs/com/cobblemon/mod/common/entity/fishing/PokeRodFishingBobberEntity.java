package com.cobblemon.mod.common.entity.fishing;

import net.minecraft.class_1536;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

/** Stand-in for Cobblemon's Poké Rod bobber: its bite is counted in hookCountdown, and a bite hooks a Pokémon. */
public class PokeRodFishingBobberEntity extends class_1536 {
    private int hookCountdown;

    public PokeRodFishingBobberEntity(class_1657 owner, class_1937 world) { super(owner, world); }

    @Override
    public void method_5773() { hookCountdown = bite(hookCountdown); }

    @Override
    public int method_6957(class_1799 rod) { return reelIn(hookCountdown > 0); }

    public Object getHookedPokemon() { return hookCountdown > 0 ? "hooked Pokémon" : null; }
}
