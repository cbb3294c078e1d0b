// Stand-in for Minecraft's GuiGraphics: a GUI draw target that records and draws nothing. What callers read back is
// computed: its pose stack, the GUI size from the window, the end x of drawn strings (from the font's widths).
package net.minecraft.client.gui;

import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** guiWidth() */
    public int m_280182_() {
        return minecraft.m_91268_().m_85445_();
    }

    /** guiHeight() */
    public int m_280206_() {
        return minecraft.m_91268_().m_85446_();
    }

    /** pose() */
    public PoseStack m_280168_() {
        return pose;
    }

    /** bufferSource() */
    public MultiBufferSource.BufferSource m_280091_() {
        return bufferSource;
    }

    /** flush() */
    public void m_280262_() {
        bufferSource.m_109911_();
    }

    /** enableScissor(int, int, int, int) */
    public void m_280588_(int minX, int minY, int maxX, int maxY) {
    }

    /** disableScissor() */
    public void m_280618_() {
    }

    /** setColor(float, float, float, float) */
    public void m_280246_(float r, float g, float b, float a) {
    }

    /** hLine(int, int, int, int) */
    public void m_280656_(int minX, int maxX, int y, int color) {
    }

    /** vLine(int, int, int, int) */
    public void m_280315_(int x, int minY, int maxY, int color) {
    }

    /** fill(int, int, int, int, int) */
    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }

    /** fill(RenderType, int, int, int, int, int) */
    public void m_285944_(RenderType type, int minX, int minY, int maxX, int maxY, int color) {
    }

    /** fillGradient(int, int, int, int, int, int) */
    public void m_280024_(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
    }

    /** renderOutline(int, int, int, int, int) */
    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    /** drawCenteredString(Font, String, int, int, int) */
    public void m_280137_(Font font, String text, int x, int y, int color) {
    }

    /** drawCenteredString(Font, Component, int, int, int) */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
    }

    /** drawCenteredString(Font, FormattedCharSequence, int, int, int) */
    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
    }

    /** drawString(Font, String, int, int, int) */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    /** drawString(Font, String, int, int, int, boolean): the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** drawString(Font, Component, int, int, int) */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    /** drawString(Font, Component, int, int, int, boolean) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return x + font.m_92852_(text) + (shadow ? 1 : 0);
    }

    /** drawString(Font, FormattedCharSequence, int, int, int, boolean) */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return x + font.m_92724_(text) + (shadow ? 1 : 0);
    }

    /** blit(ResourceLocation, int, int, int, int, int, int) */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    /** blit(ResourceLocation, int, int, float, float, int, int, int, int) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    /** blit(ResourceLocation, int, int, int, int, float, float, int, int, int, int) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    /** renderItem(ItemStack, int, int) */
    public void m_280480_(ItemStack stack, int x, int y) {
    }

    /** renderItemDecorations(Font, ItemStack, int, int) */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    /** renderTooltip(Font, ItemStack, int, int) */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
    }

    /** renderTooltip(Font, Component, int, int) */
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
    }

    /** renderTooltip(Font, List, Optional, int, int) */
    public void m_280677_(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
    }

    /** renderComponentTooltip(Font, List, int, int) */
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
    }
}
