/*
 * Lets the user pick a gallery photo, preview it with an optional caption, and send it to a chat
 * peer or a group, or set it as a group photo. The screen has two modes keyed on selected: with no
 * selection it draws and hit-tests a scrolling three-column grid of gallery photos, and with a
 * selection it shows a scaled preview, the caption composer and a send button. The draw method and
 * the click handler compute the same cell geometry from row, so they must change together. The
 * back arrow and Escape clear a selection before they leave the screen.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneGroupClient;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class PhonePhotoPickerScreen extends AbstractZPhoneScreen {
    /**
     * caption is shared with composer, which edits it in place with a 240 limit, and send reads it
     * trimmed. row is the first visible grid row, focused routes typed characters to the composer,
     * and error holds the last send failure shown under the button.
     */
    private final String peer; private final boolean gram; private final String channel; private final StringBuilder caption=new StringBuilder(); private final PhoneChatComposer composer=new PhoneChatComposer(caption,240); private Path selected; private int row; private boolean focused; private String error="";

    /**
     * gram is passed to PhoneClientData.sendPhoto and also sets channel to GRAM or MESSAGE.
     */
    public PhonePhotoPickerScreen(String peer,boolean gram){super(Component.m_237113_(PhoneSettingsStore.text("Fotoğraflar","Photos")));this.peer=peer;this.gram=gram;this.channel=gram?"GRAM":"MESSAGE";}
    public PhonePhotoPickerScreen(String peer,boolean gram,Path photo){this(peer,gram);selected=photo;}
    /**
     * channel is kept as given, so GROUP and AVATAR reach PhoneGroupClient in send.
     */
    public PhonePhotoPickerScreen(String peer,String channel){super(Component.m_237113_(PhoneSettingsStore.text("Fotoğraflar","Photos")));this.peer=peer;this.channel=channel;this.gram=false;}

    @Override public void m_88315_(GuiGraphics graphics,int mouseX,int mouseY,float partialTick){m_280273_(graphics);drawWallpaper(graphics);drawRoundedRect(graphics,x(3),y(40),x(297),y(606),size(20),0xFF10151D);drawStatusBar(graphics);PhoneModernText.drawColored(graphics,"‹",x(17),y(60),size(20),0xFFFFFFFF);PhoneModernText.drawColored(graphics,PhoneSettingsStore.text("Fotoğraf seç","Choose photo"),x(52),y(64),size(15),0xFFFFFFFF);
        // row is clamped so the last page stays full: 20 photos give (20+2)/3 = 7 rows, so row is
        // at most 2 and indices 6 to 19 are drawn. Cells are 82 wide with a 6 gap, at column c%3
        // and row c/3. In preview mode the image is scaled by one factor to fit a 252 by 270 box
        // and centred in it.
        if(selected==null){List<Path>photos=PhoneGalleryStore.photos(f_96541_);row=Math.max(0,Math.min(row,Math.max(0,(photos.size()+2)/3-5)));for(int i=row*3;i<Math.min(photos.size(),row*3+15);i++){int c=i-row*3;int left=21+(c%3)*88,top=113+(c/3)*88;PhoneGalleryStore.GalleryTexture tex=PhoneGalleryStore.textureFor(f_96541_,photos.get(i));drawRoundedRect(graphics,x(left),y(top),x(left+82),y(top+82),size(7),0xFF273646);if(tex!=null)graphics.m_280411_(tex.location(),x(left+2),y(top+2),size(78),size(78),0,0,tex.width(),tex.height(),tex.width(),tex.height());}PhoneModernText.drawColored(graphics,photos.size()+PhoneSettingsStore.text(" fotoğraf · kaydır"," photos · scroll"),x(22),y(562),size(8),0xFF9EAAB9);}
        else{PhoneGalleryStore.GalleryTexture tex=PhoneGalleryStore.textureFor(f_96541_,selected);if(tex!=null){float f=Math.min(252f/tex.width(),270f/tex.height());int w=Math.round(tex.width()*f),h=Math.round(tex.height()*f);graphics.m_280411_(tex.location(),x((300-w)/2f),y(110+(270-h)/2f),size(w),size(h),0,0,tex.width(),tex.height(),tex.width(),tex.height());}if(!channel.equals("AVATAR")){composer.layout(this,24,512,252,size(8));composer.render(graphics,focused,PhoneSettingsStore.text("Açıklama ekle (isteğe bağlı)","Add a caption (optional)"),0xFF233044);}drawRoundedRect(graphics,x(24),y(527),x(276),y(566),size(12),0xFF087FF1);PhoneModernText.drawCenteredColored(graphics,channel.equals("AVATAR")?PhoneSettingsStore.text("Grup fotoğrafı yap","Set group photo"):PhoneSettingsStore.text("Gönder","Send"),x(150),y(540),size(11),0xFFFFFFFF);PhoneModernText.drawColoredFitted(graphics,error,x(24),y(574),size(7),size(252),0xFFFF9689);}
        drawHomeIndicator(graphics);drawFrame(graphics);}

    /**
     * GROUP and AVATAR go through PhoneGroupClient.photo, with AVATAR as the flag, and every other
     * channel goes through PhoneClientData.sendPhoto. No selection or a false return keeps the
     * screen open with an error, and success leaves via backOrHome.
     */
    private void send(){if(selected==null||!(channel.equals("GROUP")||channel.equals("AVATAR")?PhoneGroupClient.photo(peer,selected,caption.toString().trim(),channel.equals("AVATAR")):PhoneClientData.sendPhoto(peer,selected,gram,caption.toString().trim()))) error=PhoneSettingsStore.text("Fotoğraf hazırlanamadı.","Could not prepare photo.");else PhoneNavigationState.backOrHome(f_96541_);}
    /**
     * The photo that gets selected is found by repeating the drawing geometry, so the click picks
     * the photo drawn at that spot. In preview mode, a click outside the composer and the send
     * button drops caption focus. Every left click is consumed.
     */
    @Override public boolean m_6375_(double mouseX,double mouseY,int button){if(button!=0)return super.m_6375_(mouseX,mouseY,button);if(inside(mouseX,mouseY,10,47,46,94)){if(selected!=null){selected=null;focused=false;}else PhoneNavigationState.backOrHome(f_96541_);return true;}if(selected==null){List<Path>photos=PhoneGalleryStore.photos(f_96541_);for(int i=row*3;i<Math.min(photos.size(),row*3+15);i++){int c=i-row*3;int left=21+(c%3)*88,top=113+(c/3)*88;if(inside(mouseX,mouseY,left,top,left+82,top+82)){selected=photos.get(i);return true;}}}else{if(composer.contains(mouseX,mouseY)){focused=true;composer.click(mouseX,mouseY,m_96638_());return true;}if(inside(mouseX,mouseY,24,527,276,566))send();else focused=false;}return true;}
    /**
     * Each grid scroll step moves one row. Only the lower bound is enforced here, and the next
     * draw clamps the upper bound.
     */
    @Override public boolean m_6050_(double mouseX,double mouseY,double delta){if(selected==null)row=Math.max(0,row+(delta>0?-1:1));else composer.scroll(mouseX,mouseY,delta);return true;}
    @Override public boolean m_5534_(char codePoint,int modifiers){if(focused){composer.type(codePoint);return true;}return super.m_5534_(codePoint,modifiers);}
    /**
     * Keys reach the focused composer first, so Enter sends only when the composer does not
     * consume it.
     */
    @Override public boolean m_7933_(int keyCode,int scanCode,int modifiers){if(keyCode==GLFW.GLFW_KEY_ESCAPE){if(selected!=null){selected=null;focused=false;}else PhoneNavigationState.backOrHome(f_96541_);return true;}if(focused&&composer.key(keyCode,modifiers))return true;if(selected!=null&&keyCode==GLFW.GLFW_KEY_ENTER){send();return true;}return super.m_7933_(keyCode,scanCode,modifiers);}
}
