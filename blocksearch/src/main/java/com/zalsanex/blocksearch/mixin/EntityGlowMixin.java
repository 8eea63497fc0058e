/*
 * Adds a per-instance glow flag and colour to every Entity, set and read through the
 * EntityGlowable methods. While the flag is set, both head injections cancel the vanilla glow
 * check and team colour, so the renderer sees the stored colour. When the flag is clear, both
 * calls run as usual. The colour is kept after glowing is turned off.
 */
package com.zalsanex.blocksearch.mixin;

import com.zalsanex.blocksearch.client.EntityGlowable;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin Entity：可按实例强制发光，并指定发光颜色。
 *
 * 在 isCurrentlyGlowing 与 getTeamColor 的开头注入并取消原调用，
 * 让强制发光的实体同时带上指定的颜色。
 */
@Mixin(Entity.class)
public abstract class EntityGlowMixin implements EntityGlowable {

    /** 是否强制让当前实例发光。 */
    @Unique
    private boolean blocksearchGlowing;

    /** 发光颜色（RGB）；默认白色。 */
    @Unique
    private int blocksearchGlowColor = 0xFFFFFF;

    @Override
    public void blocksearch_setGlowing(boolean glowing) {
        this.blocksearchGlowing = glowing;
    }

    @Override
    public boolean blocksearch_isGlowing() {
        return this.blocksearchGlowing;
    }

    @Override
    public int blocksearch_getGlowColor() {
        return this.blocksearchGlowColor;
    }

    @Override
    public void blocksearch_setGlowColor(int argb) {
        // The value is stored unmasked and is only returned from getTeamColor while the glowing
        // flag is true.
        this.blocksearchGlowColor = argb;
    }

    /** 强制 {@code isCurrentlyGlowing()} 返回 true。 */
    @Inject(method = "isCurrentlyGlowing", at = @At("HEAD"), cancellable = true)
    private void blocksearch$overrideIsCurrentlyGlowing(CallbackInfoReturnable<Boolean> cir) {
        // Only forces true; with the flag clear the vanilla result stands, so this never hides an
        // entity's own glow.
        if (this.blocksearchGlowing) {
            cir.setReturnValue(true);
        }
    }

    /** 让渲染器拿到我们指定的颜色。 */
    @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true)
    private void blocksearch$overrideGetTeamColor(CallbackInfoReturnable<Integer> cir) {
        if (this.blocksearchGlowing) {
            cir.setReturnValue(this.blocksearchGlowColor);
        }
    }
}
