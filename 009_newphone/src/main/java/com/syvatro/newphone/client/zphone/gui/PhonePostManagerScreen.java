/*
 * Lists the user's own social posts and sends archive, restore and delete actions to the server
 * through PhoneNetwork. The profile tab shows BlockGram and BlockPost posts whose author is the
 * local player, and the archive tab shows the archived posts. Each draw and each click rebuilds
 * the rows from PhoneSocialClientData.latestState, so the list follows whatever state last
 * arrived, and the constructor requests a sync. Deletion takes two clicks: the first stores the
 * row id in confirmDelete, and the second sends DELETE.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.PhoneSocialStateData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class PhonePostManagerScreen extends AbstractZPhoneScreen {
    /**
     * confirmDelete holds the id of the row waiting for a second delete click, and it is empty
     * when no row is waiting.
     */
    private boolean archived; private int scroll; private String confirmDelete="";
    public PhonePostManagerScreen(){super(Component.m_237113_(PhoneSettingsStore.text("Gönderiler","Posts")));PhoneSocialClientData.requestSync();}
    private record Row(String id,String platform,String body,String imageRef){}
    /**
     * Active mode keeps only posts whose authorUuid equals the local uuid and tags each row with
     * its platform. Archived mode copies every archived entry with its stored platform.
     */
    private List<Row> rows(){PhoneSocialStateData state=PhoneSocialClientData.latestState();String self=PhoneClientData.selfUuid();List<Row>rows=new ArrayList<>();if(archived)for(PhoneSocialStateData.ArchivedPostEntry p:state.archivedPosts)rows.add(new Row(p.id,p.platform,p.body,p.imageRef));else{for(PhoneSocialStateData.GramPostEntry p:state.blockGramPosts)if(self.equals(p.authorUuid))rows.add(new Row(p.id,"BLOCKGRAM",p.caption,p.imageRef));for(PhoneSocialStateData.BlockPostEntry p:state.blockPostPosts)if(self.equals(p.authorUuid))rows.add(new Row(p.id,"BLOCKPOST",p.body,p.imageRef));}return rows;}
    @Override public void m_88315_(GuiGraphics graphics,int mouseX,int mouseY,float partialTick){m_280273_(graphics);drawWallpaper(graphics);drawRoundedRect(graphics,x(3),y(40),x(297),y(606),size(20),0xFF10151D);drawStatusBar(graphics);
        PhoneModernText.drawColored(graphics,"‹",x(18),y(60),size(20),0xFFFFFFFF);PhoneModernText.drawColored(graphics,PhoneSettingsStore.text("Gönderilerim","My posts"),x(53),y(63),size(16),0xFFFFFFFF);PhoneModernText.drawColoredFitted(graphics,PhoneSettingsStore.text("Her uygulamada 50 aktif gönderi. Arşiv özeldir.","50 active posts per app. Archives are private."),x(20),y(96),size(7),size(260),0xFFAEBCCC);
        // Five rows fit on screen, so scroll is clamped to size minus five. For example, 7 rows
        // allow scroll values 0 to 2.
        button(graphics,20,119,145,PhoneSettingsStore.text("Profil","Profile")+(archived?"":" ✓"));button(graphics,153,119,280,PhoneSettingsStore.text("Arşiv","Archive")+(archived?" ✓":""));List<Row>rows=rows();scroll=Math.max(0,Math.min(scroll,Math.max(0,rows.size()-5)));
        // Row tops start at 164 and are 73 apart, and the buttons sit 30 below each top. Archived
        // rows split the width between Restore and Delete, while active rows get one wide Archive
        // button. A missing or blank imageRef skips the thumbnail.
        for(int i=scroll;i<Math.min(rows.size(),scroll+5);i++){Row row=rows.get(i);int top=164+(i-scroll)*73;drawRoundedRect(graphics,x(18),y(top),x(282),y(top+65),size(9),0xFF202B39);var image=row.imageRef!=null&&!row.imageRef.isBlank()?PhonePhotoStore.textureFor(f_96541_,row.imageRef):null;if(image!=null)graphics.m_280411_(image.location(),x(27),y(top+4),size(23),size(23),0,0,image.width(),image.height(),image.width(),image.height());PhoneModernText.drawColoredFitted(graphics,(row.platform.equals("BLOCKGRAM")?"Lumi · ":"X · ")+row.body,x(57),y(top+9),size(8),size(213),0xFFFFFFFF);button(graphics,27,top+30,archived?165:270,archived?PhoneSettingsStore.text("Geri yükle","Restore"):PhoneSettingsStore.text("Arşivle","Archive"));if(archived)button(graphics,177,top+30,271,confirmDelete.equals(row.id)?PhoneSettingsStore.text("Onayla","Confirm"):PhoneSettingsStore.text("Sil","Delete"));}
            PhoneModernText.drawColoredFitted(graphics,PhoneClientData.notice(),x(20),y(549),size(7),size(260),0xFFFFC57E);drawHomeIndicator(graphics);drawFrame(graphics);}
    /**
     * Click tests use top 194, which is 164 plus the button offset of 30, so this must track the
     * drawing code. The tab strip splits at x(150): the right half selects the archive, and
     * switching tabs resets scroll and any pending delete. Archive and restore are sent on the
     * first click, with the platform and action joined by a pipe.
     */
    private void button(GuiGraphics graphics,int left,int top,int right,String label){drawRoundedRect(graphics,x(left),y(top),x(right),y(top+27),size(7),0xFF30435C);PhoneModernText.drawCenteredColoredFitted(graphics,label,x((left+right)/2f),y(top+8),size(8),size(right-left-6),0xFFFFFFFF);}    @Override public boolean m_6375_(double mouseX,double mouseY,int button){if(button!=0)return super.m_6375_(mouseX,mouseY,button);if(inside(mouseX,mouseY,10,48,46,91)){PhoneNavigationState.backOrHome(f_96541_);return true;}if(inside(mouseX,mouseY,20,119,280,146)){archived=mouseX>=x(150);scroll=0;confirmDelete="";return true;}List<Row>rows=rows();for(int i=scroll;i<Math.min(rows.size(),scroll+5);i++){Row row=rows.get(i);int top=194+(i-scroll)*73;if(inside(mouseX,mouseY,27,top,archived?165:270,top+27)){PhoneNetwork.sendAction("SOCIAL_MANAGE_POST",row.id,row.platform+"|"+(archived?"RESTORE":"ARCHIVE"));return true;}if(archived&&inside(mouseX,mouseY,177,top,271,top+27)){if(confirmDelete.equals(row.id))PhoneNetwork.sendAction("SOCIAL_MANAGE_POST",row.id,row.platform+"|DELETE");else confirmDelete=row.id;return true;}}return super.m_6375_(mouseX,mouseY,button);}
    /**
     * Only the lower bound is enforced here, and draw clamps the upper bound.
     */
    @Override public boolean m_6050_(double mouseX,double mouseY,double delta){scroll=Math.max(0,scroll+(delta>0?-1:1));return true;}
}
